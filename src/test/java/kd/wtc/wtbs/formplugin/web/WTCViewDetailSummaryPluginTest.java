/*
 * Opens the detail summary form with its name, creator, creation date, status code and enable code
 * passed as custom parameters. It then checks the fields the form fills and which of its three
 * status labels and three enable labels it shows. A known code makes one label of its group
 * visible and hides the other two. An unknown code is handled differently in each group.
 */
package kd.wtc.wtbs.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.FormView;

class WTCViewDetailSummaryPluginTest {

    /**
     * Every summary value travels as a custom parameter, and the form fills its model and labels
     * from them on open.
     */
    private static FormView open(String status, String enable) {
        FormShowParameter parameter = FormView.newShowParameter("wtbs_wtcviewdetailsummaryplugin");
        parameter.setCustomParams(Map.of("name", "Leave rule", "creator", "Zhang San", "createdate", "2026-12-01",
            "status", status, "enable", enable));
        return FormView.open(parameter);
    }

    private static Object visible(FormView view, String key) {
        return view.getControlState(key).get("visible");
    }

    @Test
    void fillsTheSummaryAndShowsOneStatusAndOneEnableLabel() {
        FormView view = open("C", "0");

        assertEquals("Leave rule", view.getModel().getValue("name"));
        assertEquals("Zhang San", view.getModel().getValue("creator"));
        // The creation date reaches the model as a date value, so it is formatted back to
        // year-month-day form before comparing.
        assertEquals("2026-12-01", String.format("%tF", view.getModel().getValue("createdate")));
        // Status C maps to the third status label and enable 0 to the first enable label.
        assertEquals(Boolean.FALSE, visible(view, "lab_status_0"));
        assertEquals(Boolean.FALSE, visible(view, "lab_status_1"));
        assertEquals(Boolean.TRUE, visible(view, "lab_status_2"));
        assertEquals(Boolean.TRUE, visible(view, "lab_enable_0"));
        assertEquals(Boolean.FALSE, visible(view, "lab_enable_1"));
        assertEquals(Boolean.FALSE, visible(view, "lab_enable_2"));
    }

    @Test
    void unknownStatusHidesAllStatusLabelsWhileUnknownEnableLeavesTheEnableLabels() {
        FormView view = open("X", "9");

        assertEquals(Boolean.FALSE, visible(view, "lab_status_0"));
        assertEquals(Boolean.FALSE, visible(view, "lab_status_1"));
        assertEquals(Boolean.FALSE, visible(view, "lab_status_2"));
        // An unknown enable code leaves the enable labels untouched, with no visible key written
        // at all, while an unknown status hides every status label.
        assertFalse(view.getControlState("lab_enable_0").containsKey("visible"));
        assertFalse(view.getControlState("lab_enable_1").containsKey("visible"));
        assertFalse(view.getControlState("lab_enable_2").containsKey("visible"));
    }
}
