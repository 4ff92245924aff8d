package kd.wtc.wtbs.business.task.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 计算任务类别
 */
public enum TaskCategoryEnum {

    /** 考勤核算 */
    TIE("tie");

    private final String code;

    TaskCategoryEnum(String code) {
        this.code = code;
    }

    /**
     * The category of a code; null for an unknown one.
     */
    public static TaskCategoryEnum of(String code) {
        for (TaskCategoryEnum category : values()) {
            if (category.code.equals(code)) {
                return category;
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    /**
     * The name of the category's tasks.
     */
    public String getDescription() {
        return ResManager.loadKDString("考勤核算任务", "TaskCategoryEnum_0", "wtc-wtbs-business");
    }
}
