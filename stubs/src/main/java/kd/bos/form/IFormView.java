// Stand-in for the host platform's IFormView: an open form as its plug-ins see it.
package kd.bos.form;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    /** The control of that key, made once from the form metadata; null when the form has none. */
    <T extends Control> T getControl(String key);

    String getPageId();

    /** The view that showed this one; null for a top-level view. */
    IFormView getParentView();

    IFormView getParentViewNoPlugin();

    /** An open view of the session by page id; null when none is open. */
    IFormView getViewNoPlugin(String pageId);

    /** An open view of the session by page id, with its plug-ins; null when none is open. */
    IFormView getView(String pageId);

    /** Sends another view's changes to the client. */
    void sendFormAction(IFormView view);

    /** The id of the entity the form edits. */
    String getEntityId();

    /** Opens a web address in a new browser window. */
    void openUrl(String url);

    /** Opens another form; the shown form closes back to this view. */
    void showForm(FormShowParameter parameter);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enabled, String... keys);

    /** Replaces part of a control's metadata on the client. */
    void updateControlMetadata(String key, Map<String, Object> metadata);

    /** Sends the whole view to the client again. */
    void updateView();

    void updateView(String key);

    /** Shows a tip under a field; a successful one clears the field's tip. */
    void showFieldTip(FieldTip fieldTip);

    void showTipNotification(String message);

    /** Asks the user; the listener's plug-in hears the answer in confirmCallBack. */
    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void setStatus(OperationStatus status);

    /** Asks the client to call back (clientCallBack) once this request is answered. */
    void addClientCallBack(String name);

    /** Runs a command on the client ("setCaption", ...). */
    void executeClientCommand(String command, Object... args);

    /** Keeps the show parameter for the page's later requests. */
    void cacheFormShowParameter();

    void showErrorNotification(String message);

    /** Runs an operation: beforeDoOperation, the operation itself unless cancelled, then afterDoOperation. */
    OperationResult invokeOperation(String operationKey);

    /** Keeps data for the parent's close callback. */
    void returnDataToParent(Object data);

    /** Closes the form: beforeClosed, then the parent's closedCallBack. */
    void close();
}
