/*
 * Builds, for each task category, a repository that loads one calculation task from wtbs_caltask
 * by id, limited to that category's code. The matching row is wrapped in a WTCCalTaskEntity.
 */
package kd.wtc.wtbs.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.task.enums.TaskCategoryEnum;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;

/**
 * 计算任务实例
 */
public final class WTCTaskInstanceHelper {

    /**
     * The calculation tasks of every category (field "category" holds the category code).
     */
    private static final HRBaseServiceHelper TASK_SERVICE = new HRBaseServiceHelper("wtbs_caltask");

    private WTCTaskInstanceHelper() {
    }

    /**
     * The repository of a category's tasks; null for an unknown category.
     */
    public static WTCTaskRepository getRepository(String category) {
        // An unknown category stops here with null, before any query is built.
        TaskCategoryEnum categoryEnum = TaskCategoryEnum.of(category);
        if (categoryEnum == null) {
            return null;
        }
        return (taskId, customConditions) -> {
            QFilter filter = new QFilter("id", "=", taskId).and("category", "=", categoryEnum.getCode());
            // A null condition array falls back to NO_CUSTOM_CONDITION, so the loop never iterates
            // over null.
            for (QFilter condition : customConditions == null ? WTCTaskRepository.NO_CUSTOM_CONDITION : customConditions) {
                filter.and(condition);
            }
            // Reads every field. When no row matches the id, the category and the conditions, the
            // lambda returns null rather than an empty entity.
            DynamicObject task = TASK_SERVICE.queryOne("*", filter.toArray());
            return task == null ? null : new WTCCalTaskEntity(task);
        };
    }
}
