package kd.wtc.wtbs.business.bill;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.common.util.Tuple;

/**
 * 单据统一服务
 */
public final class BillUnifyService {

    private BillUnifyService() {
    }

    /**
     * Shows the bill's toolbar buttons that fit its status: save, submit and delete while it is
     * editable (A or G, not opened for viewing), unsubmit while submitted (B), change once
     * audited (C).
     */
    public static void customBillButton(IFormView view) {
        String billStatus = view.getModel().getDataEntity().getString("billstatus");
        boolean editable = ("A".equals(billStatus) || "G".equals(billStatus))
            && view.getFormShowParameter().getStatus() != OperationStatus.VIEW;
        view.setVisible(editable, "bar_save", "bar_submit", "bar_del");
        view.setVisible("B".equals(billStatus), "bar_unsubmit");
        view.setVisible("C".equals(billStatus), "updatebill");
    }

    /**
     * Keeps the direct superior and the department head of the bill's person (the employee of its
     * attendance-file version) in the page cache as "showSuperInfo" and "showdepInfo" (JSON with
     * type, number and name). Unless the file was just changed (custom parameter
     * "attFileIsChanged" = "1"), what the page already keeps stays.
     */
    public static void setPersonInfo(IFormView view) {
        IPageCache pageCache = view.getPageCache();
        boolean kept = pageCache.get("showSuperInfo") != null || pageCache.get("showdepInfo") != null;
        if (!"1".equals(view.getFormShowParameter().getCustomParam("attFileIsChanged")) && kept) {
            return;
        }
        DynamicObject employee = view.getModel().getDataEntity().getDynamicObject("attfilebasef7") == null ? null
            : view.getModel().getDataEntity().getDynamicObject("attfilebasef7").getDynamicObject("employee");
        putLeader(pageCache, "showSuperInfo", employee == null ? null : employee.getDynamicObject("superior"),
            ResManager.loadKDString("直接上级", "BillUnifyService_0", "wtc-wtbs-business"));
        DynamicObject dept = employee == null ? null : employee.getDynamicObject("dept");
        putLeader(pageCache, "showdepInfo", dept == null ? null : dept.getDynamicObject("manager"),
            ResManager.loadKDString("部门负责人", "BillUnifyService_1", "wtc-wtbs-business"));
    }

    private static void putLeader(IPageCache pageCache, String key, DynamicObject leader, String type) {
        if (leader == null) {
            pageCache.remove(key);
            return;
        }
        JSONObject info = new JSONObject();
        info.put("type", type);
        info.put("number", leader.getString("number"));
        info.put("name", leader.getString("name"));
        pageCache.put(key, info.toJSONString());
    }

    /**
     * Whether the current user may run the operation on the bill's entity in the bill form's app
     * (a permission whose item is the operation); with the message when not. An item without an
     * operation is allowed.
     */
    public static Tuple<Boolean, String> checkBillRight(String entityId, String operationKey, IFormView view) {
        if (operationKey == null || operationKey.isEmpty()
            || PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                BillCommonService.getInstance().getAuthAppIdForFormPlugin(view), entityId, operationKey)) {
            return Tuple.of(Boolean.TRUE, null);
        }
        return Tuple.of(Boolean.FALSE, ResManager.loadKDString("您没有“{0}”的“{1}”权限。", "BillUnifyService_3",
            "wtc-wtbs-business", WtbsBusinessUtils.getMainEntityDisplayName(entityId), operationKey));
    }

    /**
     * Names the main operator of the operation, whose attendance files count: the bill's creator
     * once there is one, else the current user.
     */
    public static void setOptionUserId(IFormView view, OperateOption option) {
        DynamicObject creator = view.getModel().getDataEntity().getDynamicObject("creator");
        long userId = creator == null ? RequestContext.get().getCurrUserId() : (Long) creator.getPkValue();
        option.setVariableValue("userId", String.valueOf(userId));
    }

    /**
     * Sets the page to the bill's status after an operation: editable while the bill is A or G,
     * else read-only as submitted (B), audited (C) or viewed.
     */
    public static void setBillFormStatus(IFormView view) {
        String billStatus = view.getModel().getDataEntity().getString("billstatus");
        boolean editable = "A".equals(billStatus) || "G".equals(billStatus);
        BillOperationStatus pageStatus = editable ? BillOperationStatus.EDIT
            : "B".equals(billStatus) ? BillOperationStatus.SUBMIT
            : "C".equals(billStatus) ? BillOperationStatus.AUDIT : BillOperationStatus.VIEW;
        view.setStatus(editable ? OperationStatus.EDIT : OperationStatus.VIEW);
        if (view.getFormShowParameter() instanceof BillShowParameter) {
            ((BillShowParameter) view.getFormShowParameter()).setBillStatus(pageStatus);
        }
        if (view instanceof IBillView) {
            ((IBillView) view).setBillStatus(pageStatus);
        }
    }
}
