/*
 * Opens the wtbs_mobbillviewcommonplugin form and checks that it comes up as a mobile view, that
 * its first plugin is MobBillViewCommonPlugin, and that a billno written to its model reads back.
 */
package kd.wtc.wtbs.formplugin.web.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.mvc.FormView;
import kd.bos.mvc.form.MobileFormView;

class MobBillViewCommonPluginTest {

    @Test
    void mobileViewOpensWithThePlugin() {
        FormView view = FormView.open(FormView.newShowParameter("wtbs_mobbillviewcommonplugin"));

        assertTrue(view instanceof MobileFormView);
        assertTrue(view.getPlugins().get(0) instanceof MobBillViewCommonPlugin);
        view.getModel().setValue("billno", "M-1");
        assertEquals("M-1", view.getModel().getValue("billno"));
    }
}
