package kd.wtc.wtbs.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;

/**
 * 系统参数查询工具
 */
public final class SystemParamQueryUtil {

    /**
     * The entity holding the bill system parameters (one record: maxcapacity, maxuploadnums,
     * attachmentformat).
     */
    private static final String BILL_SYSTEM_PARAM = "wtbs_billsysparam";

    private SystemParamQueryUtil() {
    }

    /**
     * The value of an app custom parameter (entity wtbs_appparam: number, value); null when it is
     * not set.
     */
    public static String getAppCustomParameter(String key) {
        DynamicObject param = HRBaseServiceHelper.create("wtbs_appparam").queryOne("value", new QFilter("number", "=", key).toArray());
        return param == null ? null : param.getString("value");
    }

    /**
     * Reads the bill system parameters; without a stored record every limit is empty (count 0).
     */
    public static BillSystemParam getBillSystemParam() {
        BillSystemParam param = new BillSystemParam();
        DynamicObject[] stored = HRBaseServiceHelper.create(BILL_SYSTEM_PARAM)
            .query("maxcapacity,maxuploadnums,attachmentformat", null);
        if (stored.length > 0) {
            DynamicObject record = stored[0];
            param.setMaxcapacity(record.get("maxcapacity") == null ? null : record.getInt("maxcapacity"));
            param.setMaxuploadnums(record.getInt("maxuploadnums"));
            param.setAttachmentFormat(record.getString("attachmentformat"));
        }
        return param;
    }
}
