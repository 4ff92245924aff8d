package kd.wtc.wtbs.business.helper;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;

/**
 * 计算任务服务
 */
public final class WTCTaskServiceHelper {

    private WTCTaskServiceHelper() {
    }

    /**
     * The task of a category by id that meets the conditions; null for an unknown category or task.
     */
    public static WTCCalTaskEntity loadTaskByTaskId(String category, long taskId, QFilter[] customConditions) {
        WTCTaskRepository repository = WTCTaskInstanceHelper.getRepository(category);
        return repository == null ? null : repository.loadTaskByTaskId(taskId, customConditions);
    }
}
