/*
 * Checks that the rich text page puts its content custom parameter into the content control's
 * state.
 */
package kd.wtc.wtbs.formplugin.web.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.FormView;

class RichTextDisplayPluginTest {

    @Test
    void showsTheContentParameterInTheHtmlControl() {
        FormShowParameter parameter = FormView.newShowParameter("wtbs_richtextdisplay");
        // The HTML is compared as an exact string, so any escaping or trimming by the page would
        // fail the assertion.
        parameter.setCustomParam("content", "<p>Trip <b>policy</b></p>");

        FormView view = FormView.open(parameter);

        assertEquals("<p>Trip <b>policy</b></p>", view.getControlState("content").get("content"));
    }
}
