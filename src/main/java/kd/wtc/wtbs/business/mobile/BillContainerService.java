package kd.wtc.wtbs.business.mobile;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;

/**
 * 移动端单据容器：在容器中打开单据详情（自定义参数 billformid、billpkid）
 */
public final class BillContainerService {

    private static final BillContainerService INSTANCE = new BillContainerService();

    /**
     * The container of a bill container form that shows the bill.
     */
    private static final String BILL_PANEL = "billpanel";

    private BillContainerService() {
    }

    public static BillContainerService getInstance() {
        return INSTANCE;
    }

    /**
     * The name of the bill the container shows.
     */
    public String getCaption(FormShowParameter parameter) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(parameter.getCustomParam("billformid"));
        return type == null ? ResManager.loadKDString("单据详情", "BillContainerService_0", "wtc-wtbs-business")
            : type.getDisplayName().getLocaleValue();
    }

    /**
     * Why the user may not see the bill: it is gone, or its organisation is not one the user holds
     * a permission on its entity in; empty when the user may.
     */
    public String checkRight(FormShowParameter parameter) {
        String formId = parameter.getCustomParam("billformid");
        String entityId = EntityMetadataCache.getDataEntityType(formId).getName();
        DynamicObject bill = new HRBaseServiceHelper(entityId).queryOne("org", Long.valueOf(parameter.<String>getCustomParam("billpkid")));
        if (bill == null) {
            return ResManager.loadKDString("单据不存在或已被删除。", "BillContainerService_1", "wtc-wtbs-business");
        }
        HasPermOrgResult permOrgs = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs(FormMetadataCache.getFormAppId(formId), entityId);
        return permOrgs.hasAllOrgPerm() || permOrgs.getHasPermOrgs().contains(bill.getLong("org")) ? ""
            : ResManager.loadKDString("您没有查看该单据的权限。", "BillContainerService_2", "wtc-wtbs-business");
    }

    /**
     * Shows the bill in the container, for viewing, with the container's custom parameters.
     */
    public void openBill(IFormView view) {
        BillShowParameter parameter = billDetail(view);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(BILL_PANEL);
        view.showForm(parameter);
    }

    /**
     * Shows the detail of the bill just submitted.
     */
    public void openDetailPageOfView(IFormView view) {
        BillShowParameter parameter = billDetail(view);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }

    private static BillShowParameter billDetail(IFormView view) {
        FormShowParameter source = view.getFormShowParameter();
        BillShowParameter parameter = new BillShowParameter();
        parameter.setCustomParams(source.getCustomParams());
        parameter.setFormId(source.getCustomParam("billformid"));
        parameter.setPkId(Long.valueOf(source.<String>getCustomParam("billpkid")));
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setBillStatus(BillOperationStatus.VIEW);
        return parameter;
    }

    /**
     * Goes back home: closes the page and every page it was opened from, up to the home page.
     */
    public void returnHome(IFormView view) {
        for (IFormView page = view; page.getParentView() != null; page = page.getParentView()) {
            page.close();
        }
    }

    /**
     * Shows the list of bills of the bill's form in place of the page.
     */
    public void returnList(IFormView view) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(view.getFormShowParameter().getCustomParam("billformid"));
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.getParentView().showForm(parameter);
        view.close();
    }
}
