package kd.wtc.wtbs.business.task.view;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 计算任务详情显示
 */
public final class TaskDetailShowUtils {

    private TaskDetailShowUtils() {
    }

    /**
     * The caption of a task's detail page, with the task version when there is one.
     */
    public static String genCaption(String taskVersion) {
        String caption = ResManager.loadKDString("计算任务详情", "TaskDetailShowUtils_0", "wtc-wtbs-business");
        return WTCStringUtils.isEmpty(taskVersion) ? caption : caption + " - " + taskVersion;
    }
}
