/*
 * Drives the redirect page from a home page over an in-memory store. The store registers one
 * base-form entity and one dynamic-form entity, plus a single interface record. The redirect page
 * is gone by the time showForm returns, so each test reads what it asked the home page to show.
 * Depending on its parameters, that is a record form in a given status, a URL command, a list or a
 * plain form.
 */
package kd.wtc.wtbs.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.orm.MemoryStore;

class WtcRapidProcessHandlePluginTest {

    private FormView home;

    @BeforeEach
    void openHome() {
        MemoryStore.clear();
        MemoryStore.load(Map.of("bos_entityobject", List.of(Map.of("id", 1L, "number", "wtbs_interfaceregister", "modeltype", "BaseFormModel"),
                Map.of("id", 2L, "number", "wtbs_dynamicpage", "modeltype", "DynamicFormModel")),
            "wtbs_interfaceregister", List.of(Map.of("id", 301L, "name", "Calculation"))));
        home = FormView.open(FormView.newShowParameter("bos_org"));
    }

    /** Runs the redirect page from the home page; returns what the home page was asked to show. */
    private Map<String, Object> redirect(Map<String, Object> params) {
        FormShowParameter parameter = FormView.newShowParameter("wtbs_wtcrapidprocesshandleplugin");
        parameter.setCustomParams(params);
        home.showForm(parameter);
        // The redirect page must already be closed, and its target is taken from the last entry of
        // the home page's shown forms.
        assertNull(home.getViewNoPlugin(parameter.getPageId()));
        List<Map<String, Object>> shown = home.getShownForms();
        return shown.get(shown.size() - 1);
    }

    @Test
    void recordIdOpensTheEntitysFormInTheGivenStatusInTheRootPage() {
        Map<String, Object> shown = redirect(Map.of("entityNumber", "wtbs_interfaceregister", "appName", "wtbs", "pkId", 301L, "operationStatus", "2"));
        // Operation status 2 opens the record in view status, with a caption that joins the view
        // prefix and the record's name, under the given app.
        assertEquals(List.of("wtbs_interfaceregister", 301L, "VIEW"), List.of(shown.get("formId"), shown.get("pkId"), shown.get("status").toString()));
        assertEquals("查看接口信息 - Calculation", home.getTopView().getFormShowParameter().getCaption());
        assertEquals("wtbs", home.getTopView().getFormShowParameter().getAppId());
    }

    @Test
    void urlOpensTheAddressAndWithoutIdTheListOrFormOfTheModelTypeOpens() {
        // With an outside URL, the only form shown is the redirect page itself and the address
        // goes to the client as an openUrl command, even though a pkId is present.
        assertEquals("wtbs_wtcrapidprocesshandleplugin", redirect(Map.of("outSysUrl", "https://example.invalid/a", "pkId", "1")).get("formId"));
        assertEquals(List.of(Map.of("command", "openUrl", "args", List.of("https://example.invalid/a"))), home.snapshot().get("clientCommands"));
        // Without a record id, the base-form entity opens as a list, recognised by its billFormId,
        // while the dynamic-form entity opens as a form even when a pkId is given.
        assertEquals("wtbs_interfaceregister", redirect(Map.of("entityNumber", "wtbs_interfaceregister", "appName", "wtbs")).get("billFormId"));
        assertEquals("wtbs_dynamicpage", redirect(Map.of("entityNumber", "wtbs_dynamicpage", "appName", "wtbs", "pkId", 5)).get("formId"));
        // An entity number absent from the store still adds exactly one shown form rather than
        // throwing.
        int before = home.getShownForms().size();
        redirect(Map.of("entityNumber", "wtbs_unknown", "appName", "wtbs"));
        assertEquals(before + 1, home.getShownForms().size());
    }
}
