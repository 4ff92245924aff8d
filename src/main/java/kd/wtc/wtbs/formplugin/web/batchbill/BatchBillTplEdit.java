/*
 * Edit plugin shared by the batch leave, overtime and business-trip bill forms. Before the form
 * opens, it fixes the entity number, permission item and parent F7 property as custom parameters.
 * On binding a new bill that is not a change bill and has no admin org, it fills the admin org
 * from the employee's attendance file that has the latest start date. Before save, submit or
 * change, it cancels the operation when the relevant bill already carries its form's change flag.
 * After a successful change, it opens a new change bill. After binding and after every successful
 * operation, it refreshes the batch change button.
 */
package kd.wtc.wtbs.formplugin.web.batchbill;

import java.util.AbstractMap;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.common.enums.WTCBillChangeEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public final class BatchBillTplEdit extends HRDataBaseEdit {

    /**
     * Model key of the admin org field; it is also passed as the parent F7 property in
     * preOpenForm.
     */
    private static final String ATTFILE_ADMINORG_PROP = "adminorg";

    private static final String CUSTOM_PARENT_F7_PROP = "custom_parent_f7_prop";

    public BatchBillTplEdit() {
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        FormShowParameter formShowParameter = args.getFormShowParameter();
        // The permission entity is the entity of the batch form that is opened.
        formShowParameter.setCustomParam("customHREntityNumber", getView().getEntityId());
        formShowParameter.setCustomParam("customHRPermItemId", "47150e89000000ac");
        formShowParameter.setCustomParam(CUSTOM_PARENT_F7_PROP, ATTFILE_ADMINORG_PROP);
    }
    /**
     * Maps each batch form entity to its change enum, and each apply/update pair shares one value.
     * Entities not listed here skip the repeat-change check in beforeOpValidator.
     */
    private static Map<String, WTCBillChangeEnum> billChangeEnumMap = ImmutableMapUtil.ofEntries(
            new AbstractMap.SimpleEntry<String, WTCBillChangeEnum>("wtabm_batchvaapply", WTCBillChangeEnum.BATCHVA),
            new AbstractMap.SimpleEntry<String, WTCBillChangeEnum>("wtabm_batchvaupdate", WTCBillChangeEnum.BATCHVA),
            new AbstractMap.SimpleEntry<String, WTCBillChangeEnum>("wtom_batchotapply", WTCBillChangeEnum.BATCHOT),
            new AbstractMap.SimpleEntry<String, WTCBillChangeEnum>("wtom_batchotupdate", WTCBillChangeEnum.BATCHOT),
            new AbstractMap.SimpleEntry<String, WTCBillChangeEnum>("wtam_batchbusiupdate", WTCBillChangeEnum.BATCHBUSI),
            new AbstractMap.SimpleEntry<String, WTCBillChangeEnum>("wtam_batchbusitrip", WTCBillChangeEnum.BATCHBUSI)
    );

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        BillShowParameter showParameter = (BillShowParameter) super.getView().getFormShowParameter();
        final BillOperationStatus billStatus = showParameter.getBillStatus();
        final IDataModel model = getModel();
        Object adminOrg = model.getValue(ATTFILE_ADMINORG_PROP);
        Object isChangeBill = model.getValue("ischangebill");
        // Defaults are only filled for new bills, only when the user or opener has not already set
        // an admin org, and never for change bills, which take theirs from the parent.
        if (BillOperationStatus.ADDNEW.equals(billStatus) && adminOrg == null && Boolean.TRUE != isChangeBill) {
            //当行政组织为空时，取员工考勤档案中的行政组织（排除变更单）
            Long employeeId = BillUnifyService.getEmployeeBoId(getView());
            // A missing or zero employee id leaves the admin org empty.
            if (employeeId != null && employeeId != 0) {
                //获取人员的考勤档案，取开始日期最晚的一条
                String appId = BillCommonService.getInstance().getAuthAppIdForFormPlugin(getView());
                String entityId = getView().getEntityId();
                UnifyBillApplyAttr attr = new UnifyBillApplyAttr(appId, entityId);
                String queryProp = "id,boid,adminorg,startdate,enddate";
                Map<Long, DynamicObject> attFileTopMap = BillCommonService.getInstance().getAttFileTop1ByPersonIds(Sets.newHashSet(employeeId), attr, queryProp);
                if (WTCCollections.isNotEmpty(attFileTopMap)) {
                    List<DynamicObject> attFileVList = attFileTopMap.entrySet().stream().map(Map.Entry::getValue).collect(Collectors.toList());
                    // Null start dates sort first, so the last element has the latest start date.
                    // For example, start dates null, D1 and D2, with D1 before D2, sort to null,
                    // D1, D2, and the D2 file supplies the admin org.
                    attFileVList.sort((o1, o2) -> {
                        Date startDate1 = o1.getDate("startdate");
                        Date startDate2 = o2.getDate("startdate");
                        if (startDate1 == null) {
                            return -1;
                        }
                        if (startDate2 == null) {
                            return 1;
                        }
                        return startDate1.compareTo(startDate2);
                    });
                    DynamicObject lastAttFile = attFileVList.get(attFileVList.size() - 1);
                    long adminOrgId = lastAttFile.getLong("adminorg");
                    model.setValue(ATTFILE_ADMINORG_PROP, adminOrgId);
                    // Resets the changed flag so the filled default does not count as an unsaved
                    // edit.
                    model.setDataChanged(false);
                }
            }
        }
        //更新页面批量变更按钮
        BatchBillUnifyService.getInstance().customBatchBillButton(getView());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        this.beforeOpValidator(args);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Failed or cancelled operations leave the button and page as they are.
        if (operationResult != null && operationResult.isSuccess()) {
            //更新页面批量变更按钮
            BatchBillUnifyService.getInstance().customBatchBillButton(getView());
            String opKey = afterDoOperationEventArgs.getOperateKey();
            switch (opKey) {
                case "change":
                    DynamicObject dy = this.getModel().getDataEntity(true);
                    // The current data entity and form id are handed over, so the new change bill
                    // opens on the same form type with this bill as its source.
                    BatchBillUnifyService.getInstance().openAddChangeBill(this.getView(), dy, getView().getFormShowParameter().getFormId());
                    break;
            }
        }
    }

    /**
     * Unsubmit is refused on a page that is still in add-new status. For save, submit,
     * submiteffect and change on mapped entities, one stored bill is loaded: the bill itself for
     * change, or the parent when a new change bill is saved or submitted. The operation is
     * cancelled with a repeat-change notice when that bill's field named by the enum's filter
     * holds the enum's value.
     */
    private void beforeOpValidator(BeforeDoOperationEventArgs args) {
        BillShowParameter formShowParameter = (BillShowParameter) super.getView().getFormShowParameter();
        BillOperationStatus pageStatus = formShowParameter.getBillStatus();
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        if (BillOperationStatus.ADDNEW.equals(pageStatus) && HRStringUtils.equals("unsubmit", operateKey)) {
            super.getView().showTipNotification(ResManager.loadKDString("请先保存单据。", "BatchBillTplEdit_0", "wtc-wtbs-formplugin", new Object[0]));
            args.setCancel(true);
        } else if (StringUtils.equalsAny(operateKey, "save", "submiteffect", "submit", "change")) {
            String entityId = super.getView().getEntityId();
            WTCBillChangeEnum billChangeEnum = billChangeEnumMap.get(entityId);
            HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create(entityId);
            if (billChangeEnum != null) {
                DynamicObject dy = null;
                // For save or submit on an ordinary bill, or on a change bill that is no longer
                // new, dy stays null and nothing is blocked.
                if (!"change".equals(operateKey)) {
                    if ((Boolean)this.getModel().getValue("ischangebill") && OperationStatus.ADDNEW.equals(this.getView().getFormShowParameter().getStatus())) {
                        dy = serviceHelper.loadSingle(this.getModel().getDataEntity().getLong("parent"));
                    }
                } else {
                    dy = serviceHelper.loadSingle(this.getModel().getDataEntity().getLong("id"));
                }

                if (dy != null && billChangeEnum.getVALUE() == dy.get(billChangeEnum.getFILTER())) {
                    args.setCancel(true);
                    super.getView().showTipNotification(BillUnifyKDStringHelper.changeRepeat(this.getModel().getDataEntityType().getDisplayName().getLocaleValue()));
                }
            }
        }

    }
}
