/*
 * Tests that a value picked in the ruledate field of wtbs_personfilteredit is passed as a date
 * only to the "date" state of targetconditionap, after which the field is cleared.
 */
package kd.wtc.wtbs.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.mvc.FormView;

class PersonFilterEditTest {

    @Test
    void pickedDateGoesToTheConditionControlAndTheFieldClears() {
        FormView view = FormView.open(FormView.newShowParameter("wtbs_personfilteredit"));

        view.getModel().setValue("ruledate", "2026-03-05 08:30:00");

        // The time part of the picked value is dropped before it reaches the condition control.
        assertEquals("2026-03-05", view.getControlState("targetconditionap").get("date"));
        assertNull(view.getModel().getValue("ruledate"));

        // A value that has no time part passes through as it is.
        view.getModel().setValue("ruledate", "2026-04-01");
        assertEquals("2026-04-01", view.getControlState("targetconditionap").get("date"));
    }
}
