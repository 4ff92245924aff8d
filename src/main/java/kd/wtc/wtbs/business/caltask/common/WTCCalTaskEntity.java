/*
 * Gives typed, read-only access to one calculation task record. Each getter reads its field from
 * the wrapped DynamicObject on every call rather than keeping a copy. The source and status
 * getters turn the stored code into the Source or Status constant with the same code. The person
 * and file counts are returned as stored, and none is derived from another.
 */
package kd.wtc.wtbs.business.caltask.common;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 计算任务：一条计算任务记录及其人数、档案数
 */
public class WTCCalTaskEntity {

    /**
     * 任务来源
     */
    public enum Source {
        /**
         * Each code is the text stored in the task's source field, and getSource compares against
         * it.
         */
        MANUAL("manual"), SCHEDULE("schedule");

        public final String code;

        Source(String code) {
            this.code = code;
        }
    }

    /**
     * 任务状态
     */
    public enum Status {
        /**
         * Each code is the text stored in the taskstatus field, and getTaskStatus compares against
         * it.
         */
        RUNNING("running"), SUCCESS("success"), FAILED("failed");

        public final String code;

        Status(String code) {
            this.code = code;
        }
    }

    /**
     * The record that every getter reads; it is fixed at construction.
     */
    private final DynamicObject task;

    public WTCCalTaskEntity(DynamicObject task) {
        this.task = task;
    }

    public String getVersion() {
        return task.getString("version");
    }

    public Date getCalStartDate() {
        return task.getDate("calstartdate");
    }

    public Date getCalEndDate() {
        return task.getDate("calenddate");
    }

    /**
     * Scans the constants for one whose code equals the stored source. A missing or unknown code
     * gives null, so callers must check the result before using it.
     */
    public Source getSource() {
        for (Source source : Source.values()) {
            if (source.code.equals(task.getString("source"))) {
                return source;
            }
        }
        return null;
    }

    public Date getStartDate() {
        return task.getDate("startdate");
    }

    public Date getEndDate() {
        return task.getDate("enddate");
    }

    /**
     * The seconds the task ran.
     */
    public long getTimeCost() {
        return task.getLong("timecost");
    }

    /**
     * Works the same way as getSource: a stored "failed" gives FAILED, and any other text, or
     * none, gives null.
     */
    public Status getTaskStatus() {
        for (Status status : Status.values()) {
            if (status.code.equals(task.getString("taskstatus"))) {
                return status;
            }
        }
        return null;
    }

    public String getTaskDesc() {
        return task.getString("taskdesc");
    }

    public String getErrCause() {
        return task.getString("errcause");
    }

    public int getTotalAttPerson() {
        return task.getInt("totalattperson");
    }

    public int getRunAttPerson() {
        return task.getInt("runattperson");
    }

    public int getSucceedAttPerson() {
        return task.getInt("succeedattperson");
    }

    public int getFailedAttPerson() {
        return task.getInt("failedattperson");
    }

    public int getNotRunAttPerson() {
        return task.getInt("notrunattperson");
    }

    public int getTotalAttFile() {
        return task.getInt("totalattfile");
    }

    public int getRunAttFile() {
        return task.getInt("runattfile");
    }

    public int getSucceedAttFile() {
        return task.getInt("succeedattfile");
    }

    public int getFailedAttFile() {
        return task.getInt("failedattfile");
    }

    public int getNotRunAttFile() {
        return task.getInt("notrunattfile");
    }
}
