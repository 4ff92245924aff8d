/*
 * Shows the details of one calculation task in a form. Before the form opens, the caption is taken
 * from the KEY_PAGE_CAPTION parameter or, if that is empty, built from the version of the task
 * found by KEY_TASK_ID and KEY_TASK_CATEGORY. When new data is created, the same task is loaded
 * again and its fields are copied into the model, or a placeholder panel is shown when no task is
 * found. The toolbar refresh item redraws one panel.
 */
package kd.wtc.wtbs.formplugin.web.task;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.task.enums.TaskCategoryEnum;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.task.view.TaskDetailShowUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 计算任务编辑插件
 */
public final class CalTaskEdit extends HRDataBaseEdit {
	@Override
	public void registerListener(final EventObject e) {
		super.registerListener(e);
		// Without this listener itemClick never receives toolbar clicks, so the refresh item would
		// do nothing.
		this.addItemClickListeners("toolbarap");
	}

	@Override
	public void preOpenForm(final PreOpenFormEventArgs evt) {
		super.preOpenForm(evt);
		// 计算任务的标题是有页面初始化时传递
		final FormShowParameter parameter = evt.getFormShowParameter();
		String caption = (String) parameter.getCustomParam("KEY_PAGE_CAPTION");
		// The task is queried only when no caption was passed; an empty caption counts the same as
		// a missing one.
		if (WTCStringUtils.isEmpty(caption)) {
			// 没有传任务名，需要重新查询一遍
			final Object taskIdParam = parameter.getCustomParam("KEY_TASK_ID");
			final Long taskId = (taskIdParam == null ? 0L : Long.parseLong(taskIdParam.toString()));
			final String category = (String) parameter.getCustomParam("KEY_TASK_CATEGORY");
			final WTCCalTaskEntity task = this.queryTask(taskId, category);
			// A missing task or unknown category gives an empty version, so genCaption still runs
			// and the form opens with a caption.
			final String taskVersion = null == task ? "" : task.getVersion();
			caption = TaskDetailShowUtils.genCaption(taskVersion);
		}
		parameter.setCaption(caption);
	}

	@Override
	public void afterCreateNewData(final EventObject e) {
		this.initPage();
	}

	@Override
	public void itemClick(final ItemClickEvent evt) {
		super.itemClick(evt);
		final String operationKey = evt.getOperationKey();
		if (HRStringUtils.equals(operationKey, "refresh")) {
			// Only flexpanelap1 is redrawn; initPage is not called again here, so the model values
			// stay as first loaded.
			this.getView().updateView("flexpanelap1");
		}
	}

	/**
	 * Picks the repository for the category and loads the task by id with no custom condition;
	 * returns null when the category has no repository, and callers treat null as no task.
	 */
	private WTCCalTaskEntity queryTask(final Long taskId, final String category) {
		final WTCTaskRepository tieTaskRepository = WTCTaskInstanceHelper.getRepository(category);
		if (tieTaskRepository == null) {
			return null;
		}
		return tieTaskRepository.loadTaskByTaskId(taskId, WTCTaskRepository.NO_CUSTOM_CONDITION);
	}

	private void initPage() {
		final FormShowParameter parameter = this.getView().getFormShowParameter();
		final Object customParam = parameter.getCustomParam("KEY_TASK_ID");
		// A missing id becomes 0, so opening the form without KEY_TASK_ID queries task 0 instead
		// of failing in parseLong.
		final Long taskId = (customParam == null ? 0L : Long.parseLong(customParam.toString()));
		final String category = (String) parameter.getCustomParam("KEY_TASK_CATEGORY");
		final WTCCalTaskEntity task = this.queryTask(taskId, category);
		final boolean existData = task != null;
		// Either the two detail panels or flexpanelap2 are shown, never both.
		this.getView().setVisible(existData, "flexpanelap", "flexpanelap1");
		this.getView().setVisible(!existData, "flexpanelap2");
		if (!existData) {
			return;
		}
		this.getModel().setValue("version", task.getVersion());
		// The name shows the category description rather than a task field; requireNonNull throws
		// if TaskCategoryEnum.of returns null for the category.
		this.getModel().setValue("name",
				Objects.requireNonNull(TaskCategoryEnum.of(category)).getDescription());
		this.getModel().setValue("calstartdate", task.getCalStartDate());
		this.getModel().setValue("calenddate", task.getCalEndDate());
		// Source and status are stored as their code values, not as enum objects.
		this.getModel().setValue("source", task.getSource().code);
		this.getModel().setValue("startdate", task.getStartDate());
		this.getModel().setValue("enddate", task.getEndDate());
		this.getModel().setValue("timecost", task.getTimeCost());
		this.getModel().setValue("taskstatus", task.getTaskStatus().code);
		this.getModel().setValue("taskdesc", task.getTaskDesc());
		this.getModel().setValue("errcause", task.getErrCause());
		// Person counts and file counts each come as total, run, succeeded, failed and not run.
		this.getModel().setValue("totalattperson", task.getTotalAttPerson());
		this.getModel().setValue("runattperson", task.getRunAttPerson());
		this.getModel().setValue("succeedattperson", task.getSucceedAttPerson());
		this.getModel().setValue("failedattperson", task.getFailedAttPerson());
		this.getModel().setValue("notrunattperson", task.getNotRunAttPerson());
		this.getModel().setValue("totalattfile", task.getTotalAttFile());
		this.getModel().setValue("runattfile", task.getRunAttFile());
		this.getModel().setValue("succeedattfile", task.getSucceedAttFile());
		this.getModel().setValue("failedattfile", task.getFailedAttFile());
		this.getModel().setValue("notrunattfile", task.getNotRunAttFile());
	}

}
