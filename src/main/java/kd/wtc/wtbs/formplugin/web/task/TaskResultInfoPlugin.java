/*
 * Shows the file counts of one task and hands the task id back to the caller. Before binding, the
 * taskId and category parameters load the task, and its total, run, succeeded, failed and not-run
 * attendance file counts are written to five labels as text. Clicking the viewdetail label returns
 * the same taskId to the parent view and closes this form.
 */
package kd.wtc.wtbs.formplugin.web.task;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;

public final class TaskResultInfoPlugin extends HRDynamicFormBasePlugin {
	private final static String VIEW_DETAIL = "viewdetail";

	@Override
	public void registerListener(final EventObject eventObject) {
		super.registerListener(eventObject);
		// The cast requires viewdetail to be a Label; registering this plugin as its listener is
		// what routes its clicks to click().
		final Label label = (Label) this.getControl(VIEW_DETAIL);
		label.addClickListener(this);
	}

	@Override
	public void beforeBindData(final EventObject eventObject) {
		super.beforeBindData(eventObject);
		long taskId= (Long) this.getView().getFormShowParameter().getCustomParam("taskId");
		// A taskId of 0 means no task, so nothing is loaded and the labels keep their designed
		// text.
		if (taskId == 0){
			return;
		}
		String category= (String)this.getView().getFormShowParameter().getCustomParam("category");
		WTCCalTaskEntity wtcCalTaskEntity =  WTCTaskServiceHelper.loadTaskByTaskId(category, taskId, null);
		Label totalNumLabel = (Label) this.getView().getControl("totalfilenum");
		totalNumLabel.setText(String.valueOf(wtcCalTaskEntity.getTotalAttFile()));
		Label runNumLabel = (Label) this.getView().getControl("runfilenum");
		runNumLabel.setText(String.valueOf(wtcCalTaskEntity.getRunAttFile()));
		Label okLabel = (Label) this.getView().getControl("successfilenum");
		okLabel.setText(String.valueOf(wtcCalTaskEntity.getSucceedAttFile()));
		Label failNumLabel = (Label) this.getView().getControl("failfilenum");
		failNumLabel.setText(String.valueOf(wtcCalTaskEntity.getFailedAttFile()));
		Label notRunNumLabel = (Label) this.getView().getControl("notrunfilenum");
		notRunNumLabel.setText(String.valueOf(wtcCalTaskEntity.getNotRunAttFile()));
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		if (VIEW_DETAIL.equals(key)) {
			long taskId= (Long)this.getView().getFormShowParameter().getCustomParam("taskId");
			// Hands back the same taskId that opened the form, not a value read from the labels.
			this.getView().returnDataToParent(taskId);
			this.getView().close();
		}
	}
}
