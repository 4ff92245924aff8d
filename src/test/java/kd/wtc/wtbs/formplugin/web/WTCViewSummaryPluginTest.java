/*
 * Opens the summary form with a label type and status, enable and data-status codes as custom
 * parameters. It checks which label groups appear and which single label in each group is visible.
 * The label type chooses whether the status group, the enable group, both or neither appear. The
 * data-status code decides separately whether the data-status group appears.
 */
package kd.wtc.wtbs.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.FormView;

class WTCViewSummaryPluginTest {

    private static FormView open(String tagType, String status, String enable, String dataStatus) {
        FormShowParameter parameter = FormView.newShowParameter("wtbs_wtcviewsummaryplugin");
        // A HashMap is used because Map.of rejects null values, and the enable code is null in one
        // case.
        Map<String, Object> params = new HashMap<>(Map.of("name", "Rule", "creator", "Zhang San", "param_tag_type", tagType));
        params.put("status", status);
        params.put("enable", enable);
        params.put("datastatus", dataStatus);
        parameter.setCustomParams(params);
        return FormView.open(parameter);
    }

    private static Object visible(FormView view, String key) {
        return view.getControlState(key).get("visible");
    }

    @Test
    void showsOneLabelOfEachGroupAfterHidingThemAll() {
        // Every label of each group is hidden and one per group is then shown: B picks the second
        // status label, 0 the first enable label and 1 the data-status label of that code.
        FormView view = open("STATUS_ENABLE", "B", "0", "1");

        assertEquals("Rule", view.getModel().getValue("name"));
        assertEquals("Zhang San", view.getModel().getValue("creator"));
        for (String key : new String[] {"lab_status_0", "lab_status_2", "lab_enable_1", "lab_datastatus_-3", "lab_datastatus_0"}) {
            assertEquals(Boolean.FALSE, visible(view, key), key);
        }
        assertEquals(Boolean.TRUE, visible(view, "lab_status_1"));
        assertEquals(Boolean.TRUE, visible(view, "lab_enable_0"));
        assertEquals(Boolean.TRUE, visible(view, "lab_datastatus_1"));
    }

    @Test
    void labelTypeAndDataStatusDecideWhichGroupsAppear() {
        // With type NONE both the status and enable groups are hidden, yet data status -3 still
        // shows its label.
        FormView none = open("NONE", "C", "1", "-3");
        assertEquals(Boolean.FALSE, visible(none, "lab_status"));
        assertEquals(Boolean.FALSE, visible(none, "lab_enable"));
        assertEquals(Boolean.FALSE, visible(none, "lab_status_2"));
        assertEquals(Boolean.TRUE, visible(none, "lab_datastatus_-3"));

        // With type STATUS and status A the first status label shows, while the enable group, the
        // data-status group and its -3 label are hidden.
        FormView savedUnaudited = open("STATUS", "A", null, "-3");
        assertEquals(Boolean.TRUE, visible(savedUnaudited, "lab_status_0"));
        assertEquals(Boolean.FALSE, visible(savedUnaudited, "lab_enable"));
        assertEquals(Boolean.FALSE, visible(savedUnaudited, "lab_datastatus"));
        assertEquals(Boolean.FALSE, visible(savedUnaudited, "lab_datastatus_-3"));

        // Enable code 10 and data status 2 match no label, so each enable label and the
        // data-status label for 2 are hidden, and the data-status group itself gets no visible
        // key.
        FormView unknownCodes = open("ENABLE", "A", "10", "2");
        assertEquals(Boolean.FALSE, visible(unknownCodes, "lab_status"));
        assertEquals(Boolean.FALSE, visible(unknownCodes, "lab_enable_0"));
        assertEquals(Boolean.FALSE, visible(unknownCodes, "lab_enable_1"));
        assertNull(visible(unknownCodes, "lab_datastatus"));
        assertEquals(Boolean.FALSE, visible(unknownCodes, "lab_datastatus_2"));
    }
}
