package kd.wtc.wtbs.business.task.repository;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;

/**
 * 任务仓库：按任务 id 读取一类计算任务
 */
public interface WTCTaskRepository {

    /**
     * No condition beside the task id.
     */
    QFilter[] NO_CUSTOM_CONDITION = new QFilter[0];

    /**
     * The task with that id that meets the conditions (null or empty for none); null when there is none.
     */
    WTCCalTaskEntity loadTaskByTaskId(Long taskId, QFilter[] customConditions);
}
