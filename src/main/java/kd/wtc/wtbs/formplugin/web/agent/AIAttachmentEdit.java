/*
 * Shows the outcome of an AI file recognition in a collapsible panel. When the form binds data it
 * reads three custom parameters from its show parameter: the result as a JSON object, the
 * billOrigin flag and the file name. It converts the JSON into an AIFileRecognizeResult, hides the
 * result and error areas that do not apply, and fills the content, error and warning labels. The
 * open and close buttons then switch the body between collapsed and expanded.
 */
package kd.wtc.wtbs.formplugin.web.agent;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.ai.agent.AIFileRecognizeResult;

public class AIAttachmentEdit extends HRDataBaseEdit {

    private static final String OPEN = "open";
    private static final String CLOSE = "close";
    private static final String AIFILEBODY = "aifilebody";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The panel opens expanded, so only the collapse button is visible at first; this matches
        // the state that togglePanel(true) produces.
        hide(OPEN);

        JSONObject resultObj = (JSONObject) this.getView().getFormShowParameter().getCustomParam("aiFileRecognizeResult");
        boolean billOrigin = (boolean) this.getView().getFormShowParameter().getCustomParam("billOrigin");
        // The opener passes the result as a plain JSON object, so it is converted to the typed
        // result here; setAIFileResult returns early when the result is null.
        AIFileRecognizeResult result = JSONObject.toJavaObject(resultObj, AIFileRecognizeResult.class);
        setAIFileResult(result, billOrigin);

        setFileName();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only these two keys get listeners, so click only ever sees open or close.
        addClickListeners(OPEN, CLOSE);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String btnkey = ((Control) evt.getSource()).getKey();
        if (btnkey.equals(CLOSE)) {
            togglePanel(false);
        } else if (btnkey.equals(OPEN)) {
            togglePanel(true);
        }
    }

    private void togglePanel(boolean expand) {
        if (expand) {
            show(AIFILEBODY);
            show(CLOSE);
            hide(OPEN);
        } else {
            hide(AIFILEBODY);
            hide(CLOSE);
            show(OPEN);
        }
    }

    /**
     * Panels are hidden first and labels filled after. The content label keeps its designed text
     * when the joined content is empty. An errorMsg list that is present but empty still
     * overwrites errormsg with an empty string, and warninfo is only set when the form was not
     * opened from a bill. For example, content ["a","b"] gives the label text "a\nb".
     */
    private void setAIFileResult(AIFileRecognizeResult result, boolean billOrigin) {
        if (result == null) {
            return;
        }
        handleResultDisplay(result);
        Map<String, List<String>> msg = result.getMsg();
        if (msg == null) {
            return;
        }
        String content = joinWithPrefix(msg.get("content"));
        if (!content.isEmpty()) {
            setLabelText("content", content);
        }
        List<String> errorMsg = msg.get("errorMsg");
        if (errorMsg != null) {
            setLabelText("errormsg", joinWithPrefix(errorMsg));
            if (!billOrigin) {
                setLabelText("warninfo", ResManager.loadKDString("检查提醒", "AIAttachmentEdit_1", "wtc-wtbs-formplugin", new Object[0]));
            }
        }
        // Refreshes the body so the label changes made above reach the client.
        this.getView().updateView(AIFILEBODY);
    }

    /**
     * With no msg map, both areas are hidden. A success with a null or empty errorMsg hides only
     * errorflex. A success that has errors keeps both areas, and a failure hides only resultflex.
     */
    private void handleResultDisplay(AIFileRecognizeResult result) {
        boolean isSuccess = result.getStatus();
        Map<String, List<String>> msg = result.getMsg();
        if (msg == null) {
            hide("resultflex");
            hide("errorflex");
            return;
        }
        List<String> errormsg = msg.get("errorMsg");
        if (isSuccess) {
            if (errormsg == null || errormsg.isEmpty()) {
                hide("errorflex");
            }
        } else {
            hide("resultflex");
        }
    }

    private void setLabelText(String controlKey, String text) {
        Label label = (Label) this.getControl(controlKey);
        label.setText(text);
    }

    private void setFileName() {
        Label label = (Label) this.getControl("filename");
        String fileName = (String) this.getView().getFormShowParameter().getCustomParam("filename");
        label.setText(fileName);
    }


    /**
     * No prefix is added: the items are only joined with line breaks, so [x, y] gives "x\ny". Null
     * or empty input gives "", which lets callers test isEmpty instead of null.
     */
    public static String joinWithPrefix(List<String> list) {
        if (list != null && !list.isEmpty()) {
            return String.join("\n", list);
        } else {
            return "";
        }
    }

}
