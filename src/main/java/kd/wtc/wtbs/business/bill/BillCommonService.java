package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 单据通用服务
 */
public class BillCommonService {

    private static final BillCommonService INSTANCE = new BillCommonService();

    private static final HRBaseServiceHelper ATT_FILE_VERSIONS = new HRBaseServiceHelper("wtp_attfilebase");

    public static BillCommonService getInstance() {
        return INSTANCE;
    }

    /**
     * The app whose permissions the bill form checks: the opener's "checkRightAppId", else the
     * show parameter's app, else the app of the form (of a list: of its bill form).
     */
    public String getAuthAppIdForFormPlugin(FormShowParameter parameter) {
        String appId = parameter.getCustomParam("checkRightAppId");
        if (WTCStringUtils.isEmpty(appId)) {
            appId = parameter.getAppId();
        }
        return WTCStringUtils.isEmpty(appId) ? FormMetadataCache.getFormAppId(WTCDynamicObjectUtils.getEntityId(parameter)) : appId;
    }

    /**
     * The app whose permissions the view's bill form checks.
     */
    public String getAuthAppIdForFormPlugin(IFormView view) {
        return getAuthAppIdForFormPlugin(view.getFormShowParameter());
    }

    /**
     * A bill opened from temporary data (flag "tempdata") whose record is not stored yet opens as
     * a new bill; any other opening goes on as asked.
     */
    public void formRedirction(String openFlag, PreOpenFormEventArgs args) {
        FormShowParameter parameter = args.getFormShowParameter();
        if (!"tempdata".equals(openFlag) || !(parameter instanceof BillShowParameter)) {
            return;
        }
        BillShowParameter billParameter = (BillShowParameter) parameter;
        if (billParameter.getPkId() != null && !new HRBaseServiceHelper(parameter.getFormId()).isExists(billParameter.getPkId())) {
            billParameter.setPkId(null);
            billParameter.setStatus(OperationStatus.ADDNEW);
            billParameter.setBillStatus(BillOperationStatus.ADDNEW);
        }
    }

    /**
     * The newest version (latest start date) of the attendance file with that business id among
     * the versions whose organisation the user may choose files in for the attribute's entity and
     * app; null when there is none.
     */
    public DynamicObject getAttFileBoTop1(Long attFileBoId, UnifyBillApplyAttr attr) {
        QFilter filter = new QFilter("boid", "=", attFileBoId);
        HasPermOrgResult permOrgs = WTCBizDataPermissionServiceImpl.getInstance()
            .getAllPermOrgs(attr.getAttFileF7AuthAppId(), attr.getAttFileF7AuthEntity());
        if (!permOrgs.hasAllOrgPerm()) {
            filter.and("org", "in", permOrgs.getHasPermOrgs());
        }
        return Arrays.stream(ATT_FILE_VERSIONS.query("id,boid,org,startdate,enddate", filter.toArray()))
            .max(Comparator.comparing(version -> version.getDate("startdate"))).orElse(null);
    }

    /**
     * The newest attendance-file version (latest start date) of each employee, among the versions
     * in organisations where the user may choose files for the attribute's entity and app; by
     * employee.
     */
    public Map<Long, DynamicObject> getAttFileTop1ByPersonIds(Set<Long> personIds, UnifyBillApplyAttr attr, String selectProps) {
        Map<Long, DynamicObject> newest = new HashMap<>();
        for (Long personId : personIds) {
            getUsableAttFiles(personId, attr.getAttFileF7AuthAppId(), attr.getAttFileF7AuthEntity(), true).stream()
                .max(Comparator.comparing(version -> version.getDate("startdate")))
                .ifPresent(version -> newest.put(personId, version));
        }
        return newest;
    }

    /**
     * Keeps out of a list the bills (field "attFileField" holding the attendance-file business
     * id) of the attendance files whose level the bill system parameter "excludelevels" (comma
     * separated) excludes, the employee's files only when one is given; null when no level is
     * excluded.
     */
    public QFilter getExcludeAttFileLevelFilter(IFormView view, Long employeeBoId, String attFileField) {
        List<String> levels = excludedLevels();
        if (levels.isEmpty()) {
            return null;
        }
        QFilter excluded = new QFilter("filelevel", "in", levels);
        if (employeeBoId != null && employeeBoId != 0L) {
            excluded.and("employee", "=", employeeBoId);
        }
        List<Long> boids = Arrays.stream(ATT_FILE_VERSIONS.query("boid", excluded.toArray()))
            .map(version -> version.getLong("boid")).distinct().collect(Collectors.toList());
        return new QFilter(attFileField, "not in", boids);
    }

    private static List<String> excludedLevels() {
        DynamicObject param = new HRBaseServiceHelper("wtbs_billsysparam").queryOne("excludelevels", new QFilter[0]);
        String levels = param == null ? null : param.getString("excludelevels");
        return WTCStringUtils.isEmpty(levels) ? List.of() : Arrays.asList(levels.split(","));
    }

    /**
     * The employee's attendance-file versions that bills may use: none of an excluded level and,
     * when asked, only in organisations where the user may choose files for the entity in the app.
     */
    List<DynamicObject> getUsableAttFiles(Long employeeBoId, String appId, String entityId, boolean checkAuth) {
        QFilter filter = new QFilter("employee", "=", employeeBoId);
        List<String> levels = excludedLevels();
        if (!levels.isEmpty()) {
            filter.and("filelevel", "not in", levels);
        }
        HasPermOrgResult permOrgs = checkAuth ? WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs(appId, entityId) : null;
        if (permOrgs != null && !permOrgs.hasAllOrgPerm()) {
            filter.and("org", "in", permOrgs.getHasPermOrgs());
        }
        return Arrays.asList(ATT_FILE_VERSIONS.query("id,boid,employee,org,startdate,enddate,filelevel", filter.toArray()));
    }

    /**
     * Starts a bill list's filter panel on the organisation in which the user may edit the bills.
     */
    public void handleFilterContainerInit(FilterContainerInitArgs args, IFormView view) {
        String entityId = ((IListView) view).getBillFormId();
        long orgId = HRAuthService.getInstance().getUserHasPerOrgId(entityId, getAuthAppIdForFormPlugin(view));
        args.getCommonFilterColumns().stream().filter(column -> "org.id".equals(column.getFieldName()) || "org".equals(column.getFieldName()))
            .forEach(column -> column.setDefaultValue(orgId == 0L ? null : orgId));
    }

    /**
     * The business ids of the attendance files of the bills the list may open (the bills in the
     * organisations the user holds a permission in); empty when every organisation is open.
     */
    public List<Object> getAttFileOpenBillListBoIdList(IFormView view) {
        String entityId = ((IListView) view).getBillFormId();
        HasPermOrgResult permOrgs = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs(getAuthAppIdForFormPlugin(view), entityId);
        if (permOrgs.hasAllOrgPerm()) {
            return new ArrayList<>();
        }
        return Arrays.stream(new HRBaseServiceHelper(entityId).query("attfile", new QFilter("org", "in", permOrgs.getHasPermOrgs()).toArray()))
            .map(bill -> (Object) bill.getLong("attfile")).filter(boid -> (Long) boid != 0L).distinct().collect(Collectors.toList());
    }

    /**
     * Whether bills created by others are checked by their business type when opened from a list
     * (the bill system parameter "checkbustype").
     */
    public boolean isCheckBillBusTypeOnOp() {
        DynamicObject param = new HRBaseServiceHelper("wtbs_billsysparam").queryOne("checkbustype", new QFilter[0]);
        return param != null && param.getBoolean("checkbustype");
    }

    /**
     * Whether the bill is shown in a workflow task (opened with its process instance,
     * "wfinstanceid").
     */
    public boolean sourceWF(IFormView view) {
        return view.getFormShowParameter().getCustomParam("wfinstanceid") != null;
    }
}
