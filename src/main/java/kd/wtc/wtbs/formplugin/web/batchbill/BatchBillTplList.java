/*
 * Serves as the shared list plugin for the batch leave, batch business trip and batch overtime
 * bill lists and for their change lists. The static changeEntityMap links each original batch form
 * to its change form. Several handlers use it to switch a bill opened from the list, and the
 * submit, unsubmit and flow-chart operations, to the change form when the stored record has
 * ischangebill set. beforeDoOperation validates or redirects an operation before it runs.
 * afterDoOperation acts only after it succeeds: it opens change history, or opens a new change
 * bill from the single row that checkChangeRight already allowed.
 */
package kd.wtc.wtbs.formplugin.web.batchbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.MultiLangEnumBridge;
import kd.wtc.wtbs.common.constants.WTCBaseKDString;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * @Description: 批量单据列表公共插件类
 */
public final class BatchBillTplList extends HRCoreBaseBillList {

    /**
     * 批量单据变更map
     */
    private static final Map<String, String> changeEntityMap = ImmutableMapUtil.of("wtabm_batchvaapply",
            "wtabm_batchvaupdate", "wtam_batchbusitrip", "wtam_batchbusiupdate",
            "wtom_batchotapply", "wtom_batchotupdate");

    /**
     * 批量单据map
     */
    private static final Map<String, MultiLangEnumBridge> entityNameMap = ImmutableMapUtil.of("wtabm_batchvaapply",
            new MultiLangEnumBridge( "批量休假", "BatchBillTplList_0","wtc-wtbs-formplugin" ), "wtam_batchbusitrip",
            new MultiLangEnumBridge( "批量出差", "BatchBillTplList_2","wtc-wtbs-formplugin" ), "wtom_batchotapply",
            new MultiLangEnumBridge( "批量加班", "BatchBillTplList_1","wtc-wtbs-formplugin" ));

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);
        // billFormId is the form the list shows. The three change forms list every row unfiltered,
        // while any other form gets the latest-bill filter and newest-first ordering.
        String billFormId = ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();
        boolean isChangeBillList = "wtabm_batchvaupdate".equals( billFormId )  || "wtom_batchotupdate".equals( billFormId ) || "wtam_batchbusiupdate".equals( billFormId);
        if( !isChangeBillList ){
            List<QFilter> qFilters = evt.getQFilters();
            // The added filter joins whatever filters the superclass and the user already placed
            // in the event's list.
            qFilters.add(new QFilter("islatestbill", "=", Boolean.TRUE));
            evt.setOrderBy("createtime desc,submittime desc");
        }
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        super.packageData(evt);
        // packageData also fires for sources other than list columns, and those are ignored.
        if (!(evt.getSource() instanceof ColumnDesc)) {
            return;
        }
        String key = ((ColumnDesc)evt.getSource()).getKey();
        if ("openchangehis".equals(key)) {
            DynamicObject rowData = evt.getRowData();
            // Rows whose data has no ischangebill property keep the button's default visibility.
            if (rowData.containsProperty("ischangebill")) {
                Object formatValue = evt.getFormatValue();
                // The cast assumes the openchangehis column is an operation column whose format
                // value is a list of OperationColItem.
                ArrayList<OperationColItem> operationColItems = (ArrayList)formatValue;

                for (OperationColItem operationColItem : operationColItems) {
                    String operationKey = operationColItem.getOperationKey();
                    if ("openchangehis".equals(operationKey)) {
                        boolean isChangeBill = rowData.getBoolean("ischangebill");
                        // The change-history button stays visible only on rows whose ischangebill
                        // is true.
                        operationColItem.setVisible(isChangeBill);
                    }
                }
            }
        }

    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent evt) {
        super.beforeShowBill(evt);
        BillShowParameter parameter = evt.getParameter();
        // New bills have no stored record to inspect, so only existing bills are reloaded by pkId.
        if (BillOperationStatus.ADDNEW != parameter.getBillStatus() ) {
            String formId = parameter.getFormId();
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(formId);
            QFilter qFilter = new QFilter("id", "=", parameter.getPkId());
            DynamicObject[] batchBillDy = serviceHelper.query("id,billstatus,creator,ischangebill", qFilter.toArray());
            // When no record matches the pkId, the show parameter is left exactly as the list
            // built it.
            if (batchBillDy.length < 1) {
                return;
            }

            long createUserId = WTCDynamicObjectUtils.getBaseDataId(batchBillDy[0], "creator");
            long currUserId = RequestContext.get().getCurrUserId();
            // When the current user is not the creator and the isCheckBillBusTypeOnOp switch is
            // on, the bill opens read-only. Both the bill status and the operation status are set
            // to VIEW.
            if (createUserId != currUserId && BillCommonService.getInstance().isCheckBillBusTypeOnOp()) {
                parameter.setBillStatus(BillOperationStatus.VIEW);
                parameter.setStatus(OperationStatus.VIEW);
            }

            // A change bill opens in its change form. For example, a wtam_batchbusitrip record
            // with ischangebill true opens as wtam_batchbusiupdate. A change form keeps its own id,
            // and any other form id that is not one of the three keys falls back to
            // wtabm_batchvaupdate.
            if (batchBillDy[0].getBoolean("ischangebill")) {
                String changeFormId = changeEntityMap.get(formId);
                if (changeFormId != null) {
                    parameter.setFormId(changeFormId);
                } else if (!changeEntityMap.containsValue(formId)) {
                    parameter.setFormId( "wtabm_batchvaupdate");
                }
            }
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        if (source instanceof FormOperate) {
            FormOperate operate = (FormOperate)source;
            OperateOption option = operate.getOption();
            // Operations whose option is null skip all routing below.
            if (option != null) {
                String opKey = operate.getOperateKey();
                switch(opKey) {
                    case "change":
                        this.checkChangeRight(args);
                        break;
                    case "submit":
                    case "unsubmit":
                        this.handleOp(args, operate);
                        break;
                    // viewflowchart is the last case, so it needs no break.
                    case "viewflowchart":
                        this.viewFlowChart(args);
                }
            }
        }

    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        // Hyperlink clicks on list rows are also passed to the shared flow-chart handler after the
        // default handling.
        BillUnifyService.handleHyperLinkViewFlowChar(this.getView(), args);
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        BillCommonService.getInstance().handleFilterContainerInit(args,this.getView());
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        // The attachment-file F7 in the filter panel is matched both with and without the
        // entryentity prefix. Its choices are limited to the boids returned for this view, and an
        // empty list adds no filter, so every file stays selectable.
        if ("entryentity.attfile.id".equals(fieldName) || "attfile.id".equals(fieldName)) {
            List<Object> attFileBoIds = BillCommonService.getInstance().getAttFileOpenBillListBoIdList(this.getView());
            if (WTCCollections.isNotEmpty(attFileBoIds)) {
                QFilter qFilter = new QFilter("boid", "in", attFileBoIds);
                args.addCustomQFilter(qFilter);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String opKey = evt.getOperateKey();
        // Nothing below runs for a failed operation or one with no result.
        if (evt.getOperationResult() != null && evt.getOperationResult().isSuccess()) {
            switch(opKey) {
                case "openchangehis":
                    this.openChangeHis();
                    break;
                case "change":
                    // For change, checkChangeRight has already cancelled the operation unless
                    // exactly one distinct bill was selected, so the first row is that bill. The
                    // record is reloaded from the list's form and handed over to open a new change
                    // bill.
                    ListSelectedRowCollection selectedRows = this.getSelectedRows();
                    if (selectedRows != null && selectedRows.size() > 0) {
                        Long pk = (Long)selectedRows.get(0).getPrimaryKeyValue();
                        DynamicObject dy = HRBaseServiceHelper.create(((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId()).queryOne(pk);
                        BatchBillUnifyService.getInstance().openAddChangeBill(this.getView(), dy, ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId());
                    }
            }
        }
    }

    /**
     * 校验变更权限
     */
    protected void checkChangeRight(BeforeDoOperationEventArgs evt) {
        // The operation is cancelled with a tip unless three checks pass in order: the selection
        // holds exactly one distinct primary key, the record's billstatus is C, and the record is
        // not a change bill with changetype 2. Keys are collected into a set, so two selected rows
        // with the same key count as one bill and pass.
        ListSelectedRowCollection selectedRows = this.getSelectedRows();
        if (selectedRows != null && selectedRows.size() >= 1) {
            Set<Object> selectedPkIds = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toSet());
            if (!WTCCollections.isEmpty(selectedPkIds) && selectedPkIds.size() == 1) {
                Long pk = (Long)selectedRows.get(0).getPrimaryKeyValue();
                DynamicObject dy = HRBaseServiceHelper.create(((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId()).queryOne(pk);
                int changeType = dy.getInt("changetype");
                // The status check runs before the changetype check, so a bill failing both shows
                // only the billstatus tip.
                if (!"C".equals(dy.getString("billstatus"))) {
                    this.getView().showTipNotification(WTCBaseKDString.checkBillPass());
                    evt.setCancel(true);
                    return;
                }
                if (dy.getBoolean("ischangebill") &&  changeType == 2) {
                    this.getView().showTipNotification(WTCBaseKDString.loseEfficacy());
                    evt.setCancel(true);
                    return;
                }
            } else {
                this.getView().showTipNotification(WTCBaseKDString.onlyChangeOne());
                evt.setCancel(true);
                return;
            }
        } else {
            // An empty or null selection gets the same one-row tip as a multi-bill selection.
            this.getView().showTipNotification(WTCBaseKDString.onlyChangeOne());
            evt.setCancel(true);
        }
    }

    /**
     * 查看流程图操作参数处理
     */
    private void viewFlowChart(BeforeDoOperationEventArgs args) {
        String billFormId = ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();
        FormOperate operate = (FormOperate)args.getSource();
        ListSelectedRowCollection selectedRows = args.getListSelectedData();
        // Exactly one row must be selected. Otherwise the formatted tip reports the count, for
        // example 3 when three rows are selected, and the operation is cancelled.
        if (selectedRows.size() != 1) {
            String message = String.format(Locale.ROOT, ResManager.loadKDString("请选择一行数据，您当前选择了%1$s行。", "BatchBillTplList_3","wtc-wtbs-formplugin",new Object[0]),  selectedRows.size());
            this.getView().showTipNotification(message);
            args.setCancel(true);
        } else {
            Object primaryKeyValue = selectedRows.get(0).getPrimaryKeyValue();
            DynamicObject dynamicObject = HRBaseServiceHelper.create(billFormId).queryOne(primaryKeyValue);
            // If the record is not found, the operation keeps its original entity id.
            if (dynamicObject != null) {
                boolean isChange = dynamicObject.getBoolean("ischangebill");
                String updateFormId = changeEntityMap.get(billFormId);
                // A change bill's flow chart is read from the change form. For example, a
                // wtom_batchotapply record with ischangebill true switches to wtom_batchotupdate.
                // If the list form is not a map key, updateFormId is null and the entity id is
                // left unchanged.
                String formId = isChange ? updateFormId : billFormId;
                if (!WTCStringUtils.isEmpty( formId) ){
                    operate.setEntityId(formId);
                }
            }
        }
    }

    /**
     * 提交、撤回操作处理
     */
    private void handleOp(BeforeDoOperationEventArgs args, FormOperate formOperate) {
        String billFormId =((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();
        String changeFormId = changeEntityMap.get(billFormId);
        String operateKey = formOperate.getOperateKey();
        ListSelectedRowCollection listSelectedData = args.getListSelectedData();
        // Primary keys are cast to Long, so list rows are expected to carry Long keys.
        List<Long> selectRowIds = listSelectedData.stream().map((item) -> {
            return (Long)item.getPrimaryKeyValue();
        }).collect(Collectors.toList());
        QFilter qFilter = new QFilter("id", "in", selectRowIds);
        String properties = String.join(",", "ischangebill", "billno");
        // Only ischangebill and billno are loaded, enough to split the selection into change and
        // original bills.
        DynamicObject[] queryRes = HRBaseServiceHelper.create(billFormId).query(properties, new QFilter[]{qFilter});
        // Grouping by ischangebill gives one group for a uniform selection and two for a mixed
        // one. For example, two change bills plus one original give {true=2, false=1}, size 2, so
        // the operation is cancelled because one operation cannot target two entities.
        Map<Boolean, List<DynamicObject>> groupedResult = Arrays.stream(queryRes).collect(Collectors.groupingBy((dynamicObject) -> {
            return dynamicObject.getBoolean("ischangebill");
        }));
        if (WTCCollections.isNotEmpty(groupedResult) && groupedResult.size() > 1) {
             //提示信息
            MultiLangEnumBridge billNameMulti = entityNameMap.get(billFormId);
            // Forms missing from entityNameMap, such as the change forms, get an empty bill-type
            // name in the tip.
            String billTypeName = billNameMulti != null ? billNameMulti.loadKDString():"";
            // The submit key gets the submit tip, and every other key routed here (unsubmit) gets
            // the unsubmit tip.
            String errorTips = StringUtils.equals(operateKey,"submit")? WTCBaseKDString.submitTips(billTypeName):WTCBaseKDString.unSubmitTips(billTypeName);
            this.getView().showTipNotification(errorTips);
            args.setCancel(true);
        } else {
            Set<Boolean> booleans = groupedResult.keySet();
            if( WTCStringUtils.isEmpty( changeFormId ) ) {
                return;
            }
            // A selection made up only of change bills runs the operation against the change form,
            // while an all-original selection, or a list whose form is a change form, keeps the
            // list's form.
            if (WTCCollections.isNotEmpty(booleans) && booleans.contains(Boolean.TRUE)) {
                formOperate.setEntityId(changeFormId);
            }
        }

    }

    /**
     * 打开历史单据
     */
    private void openChangeHis() {
        // The selection is read from the billlistap list control, and only the first selected
        // row's history is opened.
        BillList billListAp = (BillList)this.getView().getControl("billlistap");
        ListSelectedRowCollection selectedRows = billListAp.getSelectedRows();
        if (selectedRows != null && selectedRows.size() >= 1) {
            Long focusRowId = (Long)selectedRows.get(0).getPrimaryKeyValue();
            String billFormId = ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();
            DynamicObject dy = HRBaseServiceHelper.create(billFormId).loadSingle(focusRowId);
            // The full record is loaded and passed with the change form mapped from the list form.
            // That value is null when the list form is not one of the map's keys.
            BatchBillUnifyService.getInstance().loadHisBill(this.getView(), dy, changeEntityMap.get( billFormId ), true);
        }
    }
}
