package kd.wtc.wtbs.business.web.file;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 考勤档案业务
 */
public final class AttFileBusiness {

    /**
     * The detail form of an attendance file.
     */
    private static final String ATT_FILE_DETAIL_FORM = "wtp_attfiledetail";

    private AttFileBusiness() {
    }

    /**
     * Opens the detail of the attendance file (its version id) in view status, as a modal form;
     * with an action id the plug-in hears it close.
     */
    public static void showAttFileDetailForm(IFormView view, AbstractFormPlugin plugin, String actionId, Object attFileId) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(ATT_FILE_DETAIL_FORM);
        parameter.setPkId(attFileId);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        if (actionId != null) {
            parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        }
        view.showForm(parameter);
    }
}
