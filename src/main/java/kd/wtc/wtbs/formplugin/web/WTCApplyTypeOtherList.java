/*
 * A list plugin for application bills that marks its own openings with billopenfrom 1 and forwards
 * that marker to new bills. setFilter narrows the rows with the attendance-file level exclusion
 * for the current employee plus the batch-bill root filter. Operations are flagged as
 * list-triggered, and the list is refreshed after they run. beforeShowBill fills the custom
 * parameters of the bill form being opened. Clicking the batchbillno hyperlink replaces the
 * default action: the row's mid is read and the matching batch bill entity opens in a new main
 * tab.
 */
package kd.wtc.wtbs.formplugin.web;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.bill.BillCommonFilterService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * <p>未走工作流申请单列表插件</p>
 */
public final class WTCApplyTypeOtherList extends HRDataBaseList {
    private static final String QUERYPROP = WTCStringUtils.joinOnComma(new String[]{"applytyperadio", "ischange"});


    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // beforeShowBill reads this value back from the list's show parameter and copies it onto
        // each new bill. The self list sets 0 instead.
        args.getFormShowParameter().setCustomParam("billopenfrom", "1");
    }

    @Override
    public void setFilter(SetFilterEvent evt) {
        // The employee boid may be null or 0. It is passed through unchanged, and the service
        // decides what exclusion filter results.
        Long employeeBoId = BillUnifyService.getEmployeeBoId(this.getView());

        //获取调岗自定义过滤
        QFilter excludeDepartFileFilter = BillCommonService.getInstance().getExcludeAttFileLevelFilter(this.getView(), employeeBoId, "attfile");

        List<QFilter> qFilterList = new ArrayList<>(4);
        if (excludeDepartFileFilter != null) {
            qFilterList.add(excludeDepartFileFilter);
        }


        //列表打开方式
        ListShowParameter formShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        String billFormId = formShowParameter.getBillFormId();
        BillCommonFilterService billCommonFilterService = new BillCommonFilterService();
        //获取批量单据根节点业务过滤器
        QFilter batchBillFilter = billCommonFilterService.getBatchBillFilter(false);
        // Each filter is added only when the service returns one, so a null never reaches the
        // custom filter list.
        if (batchBillFilter != null) {
            qFilterList.add(batchBillFilter);
        }
        evt.getCustomQFilters().addAll(qFilterList);
    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        //标记触发来源为列表操作
        OperateOption option = operate.getOption();
        // Some operations carry no option. When one is present, the BILL_LIST_OP flag is set on it
        // before the operation runs.
        if (option != null) {
            option.setVariableValue("BILL_LIST_OP", "BILL_LIST_OP_TRUE");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // The operation result is passed to the service, which refreshes the list after every
        // operation, whether or not it succeeded.
        BillUnifyService.refreshListData(this.getView(), operationResult);
    }


    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        BillShowParameter parameter = e.getParameter();
        BillOperationStatus billStatus = parameter.getBillStatus();
        // A new bill gets radio value 1, no preset attendance file and no id list. It receives
        // only the current employee boid and the forwarded billopenfrom marker.
        if (BillOperationStatus.ADDNEW.equals(billStatus)) {//新增
            //获取人员boid
            Long attperson = BillUnifyService.getEmployeeBoId(this.getView());
            parameter.setCustomParam("billopenfrom", this.getView().getFormShowParameter().getCustomParam("billopenfrom"));
            this.showAddNewForm(parameter, "1", null, attperson, null);
        } else {//查看
            Object pkId = parameter.getPkId();
            if (pkId != null) {
                IListView view = (IListView) this.getView();
                // For an existing bill, the service resolves the form from the selected pk. The
                // last argument is 1, the same code this list uses for applytyperadio and
                // billopenfrom.
                BillUnifyService.getBillListOpenFromId(view, parameter, 1);
            }
            //缓存人员BoId，以便查看页面按钮可见性判断时使用
            parameter.setCustomParam("employee_cache", BillUnifyService.getEmployeeBoId(this.getView()));
        }
    }

    /**
     * Writes the custom parameters for the bill being opened. attfile and idList may be null, as
     * in the only call here, and the bill always opens in a new main tab.
     */
    private void showAddNewForm(BillShowParameter showParameter, String applyTypeRadio, Long attfile, Long personId, List<Long> idList) {
        showParameter.setCustomParam("applytyperadio", applyTypeRadio);
        showParameter.setCustomParam("attfilebasef7", attfile);
        showParameter.setCustomParam("employee", personId);
        showParameter.setCustomParam("idList", idList);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        BillCommonService.getInstance().handleFilterContainerInit(args, this.getView());
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        //考勤档案过滤，只展示列表可打开单据的档案
        if ("attfile.id".equals(fieldName)) {
            // Only attendance files whose bills this list may open are offered. When the service
            // returns none, no filter is added and the picker stays unfiltered.
            List<Object> attFileBoIds = BillCommonService.getInstance().getAttFileOpenBillListBoIdList(this.getView());
            if (WTCCollections.isNotEmpty(attFileBoIds)) {
                QFilter qFilter = new QFilter("boid", "in", attFileBoIds);
                args.addCustomQFilter(qFilter);
            }
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        // The flow-chart handling runs for every hyperlink. The batch-bill handling is added only
        // for the batchbillno column.
        BillUnifyService.handleHyperLinkViewFlowChar(this.getView(), args);
        if ("batchbillno".equals(args.getFieldName())) {
            this.handleBatchBillNoClick(args);
        }
    }


    private void handleBatchBillNoClick(HyperLinkClickArgs args) {
        // The default hyperlink action is cancelled before any check, so an early return below
        // opens nothing at all.
        args.setCancel(true);
        ListSelectedRow currentRow = ((IListView) this.getView()).getCurrentSelectedRowInfo();
        Object pkId = currentRow.getPrimaryKeyValue();
        if (pkId == null) return;

        String billFormId = ((ListView) this.getView()).getBillFormId();
        String queryProps = WTCStringUtils.joinOnComma(new String[]{"mid", "ischange"});
        // Only mid and ischange are loaded for the current row. mid points to the batch bill, and
        // ischange selects the update or the apply batch form.
        DynamicObject currentBill = HRBaseServiceHelper.create(billFormId).loadOne(queryProps, pkId);
        if (currentBill == null) {
            this.getView().showTipNotification(ResManager.loadKDString("该单据已被删除，请刷新页面后再试。", "WTCApplyTypeOtherList_3", "wtc-wtbs-formplugin", new Object[0]));
            return;
        }

        // A mid of 0 means the bill has no batch bill, so the click opens nothing.
        long batchBillId = currentBill.getLong("mid");

        if (batchBillId == 0L) {
            return;
        }

        FormShowParameter formShowParam = this.getView().getFormShowParameter();
        // The parent page must still exist. If it is gone, the click does nothing.
        IFormView parentView = this.getView().getViewNoPlugin(formShowParam.getParentPageId());
        if (parentView == null) {
            return;
        }
        String batchEntityId = this.getBatchEntityId(billFormId, currentBill.getBoolean("ischange"));
        if (batchEntityId == null) {
            return;
        }
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setPkId(batchBillId);
        showParameter.setFormId(batchEntityId);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The batch bill opens in edit status in a new main tab.
        showParameter.setStatus(OperationStatus.EDIT);
        this.getView().showForm(showParameter);
    }

    private String getBatchEntityId(String individualEntityId, boolean isChange) {

        // Maps each supported individual entity to its batch form, choosing the update form when
        // isChange is true. For example, wtabm_vaapply with isChange false gives
        // wtabm_batchvaapply. Any other entity gives null, and the click is ignored.
        if ("wtom_overtimeapplybill".equals(individualEntityId)) {
            return isChange ? "wtom_batchotupdate" : "wtom_batchotapply";
        } else if ("wtabm_vaapply".equals(individualEntityId)) {
            return isChange ? "wtabm_batchvaupdate" : "wtabm_batchvaapply";
        } else if ("wtam_busitripbill".equals(individualEntityId)) {
            return isChange ? "wtam_batchbusiupdate" : "wtam_batchbusitrip";
        }
        return null;
    }

}
