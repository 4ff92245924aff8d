/*
 * Mobile container that opens another bill named by the billformid custom parameter. preOpenForm
 * rejects a request that targets the container itself, then sets the caption through
 * BillContainerService. It then either skips the permission check when unCheckRight allows it, or
 * asks checkRight and cancels with any message that comes back. After data binding, the view is
 * handed to openBill. The skip needs sourceApp "myTime" plus one of two things: the selected bill
 * flagged as not needing authority, or the request's employee being the bill's employee with the
 * custom app parameter set to "true".
 */
package kd.wtc.wtbs.formplugin.mob.billcontainer;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 单据容器
 *
 */
public final class BillContainerPlugin extends AbstractMobFormPlugin {


    @Override
    public void preOpenForm(PreOpenFormEventArgs ee) {
        super.preOpenForm(ee);
        FormShowParameter formShowParameter = ee.getFormShowParameter();
        // The parameter is cast to String, so a value of another type would throw
        // ClassCastException here.
        String formId = (String) formShowParameter.getCustomParams().get("billformid");

        // 单据容器自身不能作为目标单据打开
        if (HRStringUtils.equals("wtbs_billcontainer", formId)) {
            // Cancelling stops the container from opening itself as its own target.
            ee.setCancel(true);
            return;
        }

        // The caption is set before the permission decision, so it is already on the parameter
        // even when the open is later cancelled.
        formShowParameter.setCaption(BillContainerService.getInstance().getCaption(formShowParameter));

        // 特殊校验权限标识，直接结束，不再进行下面的权限检查
        if (unCheckRight(formShowParameter)) {
            return;
        }

        // 详情单据穿透权限检查
        String msg = BillContainerService.getInstance().checkRight(formShowParameter);
        // An empty message means the check passed and the form opens normally.
        if (HRStringUtils.isNotEmpty(msg)) {
            ee.setCancelMessage(msg);
            ee.setCancel(true);
        }
    }

    /**
     * @param e the event data
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // openBill gets the view only after data is bound, so it works on the fully built form.
        BillContainerService.getInstance().openBill(this.getView());
    }

    /**
     * Returns false for every missing, mistyped or zero input, which sends the request through the
     * normal check. Example: billpkid "123", billType 2, billapplyType 1 and employee_cache 456L
     * query wtabm_vaapply id 123. The result is true only if that bill's employee is 456 and the
     * app parameter is "true".
     */
    private boolean unCheckRight(FormShowParameter formShowParameter) {
        boolean unCheck = false;
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // 非空判断
        if (!WTCMaps.isNotEmpty(customParams)) {
            return false;
        }

        // sourceApp must equal "myTime" exactly; an absent value gives false.
        if (!"myTime".equals(formShowParameter.getCustomParam("sourceApp"))) {
            return false;
        }

        // 选中单据标识为非权限单据时直接放行
        Boolean selectedIsAuth = (Boolean) customParams.get("selectedBillIsAuth");
        // Only an explicit Boolean.FALSE skips the check; null or TRUE continues to the applicant
        // test. This early return does not consult the app parameter.
        if (selectedIsAuth != null && selectedIsAuth.equals(Boolean.FALSE)) {
            return true;
        }

        // instanceof also rejects null, so the casts below cannot fail.
        if (!(customParams.get("billpkid") instanceof String)
                || !(customParams.get("billType") instanceof Integer)
                || !(customParams.get("billapplyType") instanceof Integer)
                || !(customParams.get("employee_cache") instanceof Long)) {
            return false;
        }

        String pkIdStr = (String) customParams.get("billpkid");
        Integer billType = (Integer) customParams.get("billType");
        Integer applyType = (Integer) customParams.get("billapplyType");
        Long employeeId = (Long) customParams.get("employee_cache");
        // A zero apply type, a zero employee id or an empty key leaves too little to identify the
        // request.
        if (WTCStringUtils.isEmpty(pkIdStr) || applyType == 0 || 0 == employeeId) {
            return false;
        }
        // Long.parseLong throws NumberFormatException if billpkid is not numeric.
        DynamicObject billDy = this.getBillDy(Long.parseLong(pkIdStr),billType);
        if (billDy == null) {
            return false;
        }
        // A matching employee alone is not enough; the app parameter must also be true.
        long applyEmployeeId = billDy.getLong("employee");
        // 单据申请人为当前员工时放行
        if (applyEmployeeId == employeeId) {
          unCheck = true;
        }
        // 还需开启免校验权限的自定义参数
       return unCheck && this.unCheckRightCustomParam();
    }

    /**
     * Loads id, creator and employee of the bill with this key. An unknown bill type returns null
     * without a query, and the caller treats null as no skip.
     */
    private DynamicObject getBillDy(long pkId,Integer billType) {
        String entityId = this.getEntityId(billType);
        // 未知单据类型不查询
        if (entityId != null){
            HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create(entityId);
            QFilter filter = new QFilter("id", "=", pkId);
            return serviceHelper.queryOriginalOne("id,creator,employee", filter.toArray());
        }
        return null;
    }

    // 单据类型对应的实体标识
    private String getEntityId(Integer billType) {
        // Types 1 to 5 map to fixed entities; null or any other value yields null.
        if (billType == null) {
            return null;
        }
        String entityId = null;
        if (1 == billType) {
            entityId = "wtam_busitripbill";
        } else if (2 == billType) {
            entityId = "wtabm_vaapply";
        } else if (3 == billType){
            entityId = "wtom_overtimeapplybill";
        } else if (4 == billType) {
            entityId = "wtpm_supsignpc";
        } else if (5 == billType) {
            entityId = "wts_swshiftbill";
        }
        return entityId;
    }

    /**
     * 是否取消检查
     *
     * @return 自定义参数为 true 时取消检查
     */
    public boolean unCheckRightCustomParam() {
        // Only the exact text "true" enables the skip, so "TRUE" or " true" gives false.
        String customParameter = SystemParamQueryUtil.getAppCustomParameter("kd_wtc_wtss_uncheckrigth2openotherbill");
        return WTCStringUtils.isNotEmpty(customParameter) && "true".equals(customParameter);
    }
}
