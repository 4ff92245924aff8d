package kd.wtc.wtbs.business.web.file;

import java.util.Arrays;
import java.util.Comparator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

/**
 * 考勤档案查询
 */
public final class AttFileQueryServiceImpl {

    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();

    private static final HRBaseServiceHelper ATT_FILE_VERSIONS = new HRBaseServiceHelper("wtp_attfilebase");

    private AttFileQueryServiceImpl() {
    }

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * The employee's attendance-file version: the current (latest) one, or the one whose start and
     * end dates hold the query date; null when there is none.
     */
    public DynamicObject queryOneAttFiles(AttFileQueryParam param) {
        QFilter filter = new QFilter("employee", "=", param.getEmployeeId());
        if (!param.isBeCurrent()) {
            filter.and("startdate", "<=", param.getQueryDate()).and("enddate", ">=", param.getQueryDate());
        }
        return Arrays.stream(ATT_FILE_VERSIONS.query("id,boid,employee,org,startdate,enddate", filter.toArray()))
            .max(Comparator.comparing(version -> version.getDate("startdate"))).orElse(null);
    }
}
