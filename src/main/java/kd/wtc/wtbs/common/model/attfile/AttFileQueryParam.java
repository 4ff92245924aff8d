package kd.wtc.wtbs.common.model.attfile;

import java.util.Date;

/**
 * 考勤档案查询参数
 */
public class AttFileQueryParam {

    private Long employeeId;
    private Date queryDate;
    private boolean beCurrent;

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    /**
     * The day the file version must be valid on.
     */
    public Date getQueryDate() {
        return queryDate;
    }

    public void setQueryDate(Date queryDate) {
        this.queryDate = queryDate;
    }

    /**
     * Whether the current (latest) version is wanted rather than the one valid on the query date.
     */
    public boolean isBeCurrent() {
        return beCurrent;
    }

    public void setBeCurrent(boolean beCurrent) {
        this.beCurrent = beCurrent;
    }
}
