/*
 * Opens the result panel of one recognized file with a recognition result parsed from JSON, a file
 * name and a false bill-origin flag. It then checks how the panel renders the content and how its
 * close and open buttons toggle its areas.
 */
package kd.wtc.wtbs.formplugin.web.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.FormView;

/** The result panel of one recognized file. */
class AIAttachmentEditTest {

    private static FormView panel(String result) {
        FormShowParameter parameter = FormView.newShowParameter("wtbs_aiattachment");
        parameter.setCustomParam("aiFileRecognizeResult", JSONObject.parseObject(result));
        parameter.setCustomParam("filename", "a.txt");
        parameter.setCustomParam("billOrigin", false);
        return FormView.open(parameter);
    }

    private static List<Object> visible(FormView panel, String... keys) {
        // Returns the visible flag of each key in the given order, so results compare position by
        // position.
        return Arrays.stream(keys).map(key -> panel.getControlState(key).get("visible")).toList();
    }

    @Test
    void theButtonsCollapseAndExpandThePanel() {
        FormView panel = panel("{\"fileUID\":\"u\",\"status\":true,\"msg\":{\"content\":[\"a\",\"b\"]}}");
        // The content array is joined with newlines into one text.
        assertEquals("a\nb", panel.getControlState("content").get("text"));
        panel.getControl("close").click();
        // Close hides the body and the close button and shows open, and open reverses all three.
        assertEquals(List.of(false, false, true), visible(panel, "aifilebody", "close", "open"));
        panel.getControl("open").click();
        assertEquals(List.of(true, true, false), visible(panel, "aifilebody", "close", "open"));
    }

    @Test
    void aResultWithoutMessagesHidesBothAreas() {
        // A result with no msg part hides both the result and error areas but still shows the file
        // name.
        FormView panel = panel("{\"fileUID\":\"u\",\"status\":true}");
        assertEquals(List.of(false, false, "a.txt"), List.of(panel.getControlState("resultflex").get("visible"),
            panel.getControlState("errorflex").get("visible"), panel.getControlState("filename").get("text")));
    }
}
