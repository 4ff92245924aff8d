/*
 * Checks the change-confirmation dialog, which rewrites its button and three labels when its
 * confirmsync custom parameter carries the change-modal callback marker. The dialog is opened from
 * a test parent form whose first plugin records close callbacks. That lets the test show that
 * confirming closes the dialog and hands confirmsync back as return data under the callback's
 * action id.
 */
package kd.wtc.wtbs.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.FormView;

class WorkSyncConfirmEditTest {

    @Test
    void changeWordingThenConfirmReturnsToTheParentAndCloses() {
        FormView parent = FormView.open(FormView.newShowParameter("wtbs_testbill"));
        // The cast relies on the recording plugin being the parent form's first plugin.
        RecordingParentPlugin parentPlugin = (RecordingParentPlugin) parent.getPlugins().get(0);
        FormShowParameter parameter = FormView.newShowParameter("wtbs_worksyncconfirmedit");
        parameter.setCustomParam("confirmsync", "PAGE_CALL_BACK_FROM_CHANGEMODAL");
        parameter.setCloseCallBack(new CloseCallBack(parentPlugin, "syncconfirm"));
        parent.showForm(parameter);
        FormView dialog = parent.getTopView();

        // The button's metadata is replaced as a whole, so its id, key and operation key all read
        // confirmsync next to the new name.
        assertEquals(Map.of("id", "confirmsync", "key", "confirmsync", "name", "确认变更", "operationKey", "confirmsync"),
            dialog.getControlState("confirmsync").get("metadata"));
        assertEquals("变更确认", ((Map<?, ?>) dialog.getControlState("labelap2").get("metadata")).get("name"));
        assertEquals("变更后已选的日历生成规则将替换当前工作日程", ((Map<?, ?>) dialog.getControlState("labelap").get("metadata")).get("name"));
        assertEquals("是否继续变更表中的日历生成规则？", ((Map<?, ?>) dialog.getControlState("labelap1").get("metadata")).get("name"));

        // Confirming both closes the dialog and delivers exactly one close callback to the parent.
        dialog.invokeOperation("confirmsync");

        assertTrue(dialog.isClosed());
        assertEquals(1, parentPlugin.closed.size());
        assertEquals("syncconfirm", parentPlugin.closed.get(0).getActionId());
        assertEquals("confirmsync", parentPlugin.closed.get(0).getReturnData());
    }

    @Test
    void withoutTheMarkerKeepsTheDesignedCaptionsAndOtherOperationsKeepItOpen() {
        FormShowParameter parameter = FormView.newShowParameter("wtbs_worksyncconfirmedit");
        // Any other marker value keeps the designed metadata, and an operation other than
        // confirmsync leaves the dialog open.
        parameter.setCustomParam("confirmsync", "other");
        FormView dialog = FormView.open(parameter);

        dialog.invokeOperation("close_other");

        assertFalse(dialog.getControlState("confirmsync").containsKey("metadata"));
        assertFalse(dialog.getControlState("labelap").containsKey("metadata"));
        assertFalse(dialog.isClosed());
    }
}
