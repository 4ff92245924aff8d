package kd.wtc.wtbs.business.bill;

import java.util.Arrays;
import java.util.Comparator;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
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
     * show parameter's app, else the app of the form.
     */
    public String getAuthAppIdForFormPlugin(FormShowParameter parameter) {
        String appId = parameter.getCustomParam("checkRightAppId");
        if (WTCStringUtils.isEmpty(appId)) {
            appId = parameter.getAppId();
        }
        return WTCStringUtils.isEmpty(appId) ? FormMetadataCache.getFormAppId(parameter.getFormId()) : appId;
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
