package kd.wtc.wtbs.business.bill;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.common.enums.bill.BillTypeEntityEnum;
import kd.wtc.wtbs.common.util.Tuple;

/**
 * 单据统一服务
 */
public final class BillUnifyService {

    /**
     * The edit locks of bills (entity, pkid, user): a bill is edited by one user at a time.
     */
    private static final HRBaseServiceHelper LOCK_SERVICE = new HRBaseServiceHelper("bos_datamutex");

    private static final String FLOW_CHART_FORM = "wf_flowchart";

    private BillUnifyService() {
    }

    /**
     * The employee (business id) of the current user; null when the user is no employee.
     */
    public static Long getEmployeeBoId(IFormView view) {
        DynamicObject employee = new HRBaseServiceHelper("hrpi_employee")
            .queryOne("id", new QFilter("user", "=", RequestContext.get().getCurrUserId()).toArray());
        return employee == null ? null : employee.getLong("id");
    }

    /**
     * Puts the employee's newest usable attendance-file version on a bill applied for oneself.
     */
    public static void initAttFileTopVersion(IFormView view, Long employeeBoId, String appNumber, String formId, String propKey) {
        initAttFileTopVersion(view, employeeBoId, appNumber, formId, propKey, true);
    }

    /**
     * Puts the employee's newest usable attendance-file version (latest start date) on the bill:
     * the employee, the version in the field and its business id in "attfile". Bills applied for
     * others use only files in organisations the user may choose files in.
     */
    public static void initAttFileTopVersion(IFormView view, Long employeeBoId, String appNumber, String formId, String propKey,
        boolean selfApply) {
        BillCommonService.getInstance().getUsableAttFiles(employeeBoId, appNumber, formId, !selfApply).stream()
            .max(Comparator.comparing(version -> version.getDate("startdate")))
            .ifPresent(version -> setAttFile(view, version, propKey));
    }

    /**
     * Puts the employee's usable attendance-file version valid on the record date on a bill
     * applied for oneself.
     */
    public static void initAttFileByDate(IFormView view, Long employeeBoId, String appNumber, String formId, String propKey, Date recordDate) {
        initAttFileByDate(view, employeeBoId, appNumber, formId, propKey, recordDate, true);
    }

    /**
     * Puts the employee's usable attendance-file version whose start and end dates hold the record
     * date on the bill, as initAttFileTopVersion does; nothing when no version is valid then.
     */
    public static void initAttFileByDate(IFormView view, Long employeeBoId, String appNumber, String formId, String propKey, Date recordDate,
        boolean selfApply) {
        BillCommonService.getInstance().getUsableAttFiles(employeeBoId, appNumber, formId, !selfApply).stream()
            .filter(version -> !version.getDate("startdate").after(recordDate) && !version.getDate("enddate").before(recordDate))
            .findFirst().ifPresent(version -> setAttFile(view, version, propKey));
    }

    private static void setAttFile(IFormView view, DynamicObject version, String propKey) {
        DynamicObject bill = view.getModel().getDataEntity();
        if (bill.containsProperty("employee")) {
            view.getModel().setValue("employee", version.getLong("employee"));
        }
        view.getModel().setValue(propKey, version.getPkValue());
        if (bill.containsProperty("attfile")) {
            view.getModel().setValue("attfile", version.getLong("boid"));
        }
    }

    /**
     * Locks a stored bill opened for editing for the current user. When another user holds the
     * lock, the bill opens read-only with a tip naming that user; returns whether it does.
     */
    public static boolean isMutex(IFormView view) {
        Object pkId = view.getModel().getDataEntity().getPkValue();
        if (pkId == null || view.getFormShowParameter().getStatus() == OperationStatus.VIEW) {
            return false;
        }
        QFilter billLock = new QFilter("entity", "=", view.getEntityId()).and("pkid", "=", pkId);
        DynamicObject lock = LOCK_SERVICE.queryOne("user", billLock.toArray());
        long userId = RequestContext.get().getCurrUserId();
        if (lock != null && lock.getLong("user") != userId) {
            DynamicObject holder = new HRBaseServiceHelper("bos_user").queryOne("name", lock.getLong("user"));
            view.showTipNotification(ResManager.loadKDString("{0}正在编辑该单据，单据以查看方式打开。", "BillUnifyService_4",
                "wtc-wtbs-business", holder == null ? String.valueOf(lock.getLong("user")) : holder.getString("name")));
            view.setStatus(OperationStatus.VIEW);
            return true;
        }
        if (lock == null) {
            DynamicObject newLock = LOCK_SERVICE.generateEmptyDynamicObject();
            newLock.set("entity", view.getEntityId());
            newLock.set("pkid", pkId);
            newLock.set("user", userId);
            LOCK_SERVICE.save(new DynamicObject[] {newLock});
        }
        return false;
    }

    /**
     * Releases the current user's lock on the bill when its page closes.
     */
    public static void handleBeforeClose(IFormView view) {
        QFilter ownLock = new QFilter("entity", "=", view.getEntityId())
            .and("pkid", "=", view.getModel().getDataEntity().getPkValue()).and("user", "=", RequestContext.get().getCurrUserId());
        Arrays.stream(LOCK_SERVICE.query("id", ownLock.toArray())).forEach(lock -> LOCK_SERVICE.deleteOne(lock.getPkValue()));
    }

    /**
     * The business ids of the employee's usable attendance files for a bill applied for oneself.
     */
    public static List<Long> getAttFileBoIdByEmployeeBoId(Long employeeBoId, String appNumber, String formId, String propKey) {
        return BillCommonService.getInstance().getUsableAttFiles(employeeBoId, appNumber, formId, false).stream()
            .map(version -> version.getLong("boid")).distinct().collect(Collectors.toList());
    }

    /**
     * The newest usable version of each of the employee's attendance files for a bill applied for
     * oneself, oldest first, so that the newest comes last.
     */
    public static List<Long> getCurrUserAttFileTop1Ver(Long employeeBoId, String appNumber, String entityId, String propKey) {
        Map<Long, DynamicObject> newest = new HashMap<>();
        BillCommonService.getInstance().getUsableAttFiles(employeeBoId, appNumber, entityId, false)
            .forEach(version -> newest.merge(version.getLong("boid"), version,
                (a, b) -> a.getDate("startdate").after(b.getDate("startdate")) ? a : b));
        return newest.values().stream().sorted(Comparator.comparing(version -> version.getDate("startdate")))
            .map(version -> version.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Why the employee has no attendance file to apply with: none at all, or none usable.
     */
    public static String checkAttFileEmptyErrorMsg(Long employeeBoId) {
        boolean anyFile = new HRBaseServiceHelper("wtp_attfilebase").query("id", new QFilter("employee", "=", employeeBoId).toArray()).length > 0;
        return anyFile ? ResManager.loadKDString("您的考勤档案不可用于申请，请联系考勤管理员。", "BillUnifyService_5", "wtc-wtbs-business")
            : ResManager.loadKDString("您未创建考勤档案，请先创建考勤档案。", "BillUnifyService_6", "wtc-wtbs-business");
    }

    /**
     * Lists the rows again after an operation, whatever its result.
     */
    public static void refreshListData(IFormView view, OperationResult result) {
        ((IListView) view).refresh();
    }

    /**
     * Opens a listed bill from the list it came from (1 apply for others, 0 self-service): the
     * list is noted in "billopenfrom", and a change bill opens on its change form.
     */
    public static void getBillListOpenFromId(IListView view, BillShowParameter parameter, int openFrom) {
        parameter.setCustomParam("billopenfrom", String.valueOf(openFrom));
        parameter.setFormId(getTargetFormId(view.getBillFormId(), parameter.getPkId()));
    }

    /**
     * The form a bill opens on: the change form of its bill type (of its batch form for a batch
     * bill, which marks a change in "ischangebill") when it is a change bill, else the list's own.
     */
    private static String getTargetFormId(String entityId, Object pkId) {
        String batchChangeForm = BatchBillUnifyService.CHANGE_FORMS.get(entityId);
        String changeKey = batchChangeForm != null ? "ischangebill" : "ischange";
        DynamicObject bill = new HRBaseServiceHelper(entityId).loadOne(changeKey, pkId);
        if (bill == null || !bill.getBoolean(changeKey)) {
            return entityId;
        }
        if (batchChangeForm != null) {
            return batchChangeForm;
        }
        for (BillTypeEntityEnum type : BillTypeEntityEnum.values()) {
            if (type.getEntityId().equals(entityId)) {
                return type.getChangeEntityId();
            }
            if (type.getSelfEntityId().equals(entityId)) {
                return type.getSelfChangeEntityId();
            }
        }
        return entityId;
    }

    /**
     * A click on a row's bill status shows the bill's approval flow chart instead.
     */
    public static void handleHyperLinkViewFlowChar(IFormView view, HyperLinkClickArgs args) {
        if ("billstatus".equals(args.getFieldName())) {
            args.setCancel(true);
            IListView list = (IListView) view;
            showFlowChart(view, getTargetFormId(list.getBillFormId(), list.getCurrentSelectedRowInfo().getPrimaryKeyValue()),
                list.getCurrentSelectedRowInfo().getPrimaryKeyValue());
        }
    }

    /**
     * Runs the operation (the flow chart) on the target form of one selected bill when that is not
     * the list's own form; whether it did, with the result.
     */
    public static Tuple<Boolean, OperationResult> opTargetBillForm(BeforeDoOperationEventArgs args, ListView view, DynamicObject[] bills) {
        if (bills.length != 1) {
            return Tuple.of(Boolean.FALSE, null);
        }
        String targetFormId = getTargetFormId(view.getBillFormId(), bills[0].getPkValue());
        if (targetFormId.equals(view.getBillFormId())) {
            return Tuple.of(Boolean.FALSE, null);
        }
        showFlowChart(view, targetFormId, bills[0].getPkValue());
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        return Tuple.of(Boolean.TRUE, result);
    }

    private static void showFlowChart(IFormView view, String formId, Object pkId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FLOW_CHART_FORM);
        parameter.setCustomParam("formId", formId);
        parameter.setCustomParam("pkId", pkId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(parameter);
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
