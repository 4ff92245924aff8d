/*
 * Opens history-managed records in edit status over a store holding a user and one record in each
 * of two entities. It checks the toolbar state, the summary form shown by the plugin, and how that
 * summary is refreshed after operations. The summary is the last shown form and is read through
 * its custom parameters. Its page id is kept in the page cache under summaryPageId, which the
 * second test uses to reach the summary view.
 */
package kd.wtc.wtbs.formplugin.web.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.mvc.FormView;
import kd.bos.orm.MemoryStore;

class WTCHisNewEditTest {

    @BeforeEach
    void loadRecord() {
        MemoryStore.clear();
        // Record 7 has a creator and an enable value, while record 8 has neither.
        MemoryStore.load(Map.of("bos_user", List.of(Map.of("id", 5L, "name", "Zhang San")),
            "wtbs_wtchisnewedit", List.of(Map.of("id", 7L, "name", "Rule seven", "status", "A", "enable", "1", "datastatus", "1",
                "creator", 5L, "createtime", "2026-12-01 09:30:00")),
            "wtbs_wtcnontimehisnewedit", List.of(Map.of("id", 8L, "name", "Rule eight", "status", "C"))));
    }

    private static FormView open(String formId, long pkId, Map<String, Object> params) {
        BaseShowParameter parameter = (BaseShowParameter) FormView.newShowParameter(formId);
        parameter.setPkId(pkId);
        parameter.setStatus(OperationStatus.EDIT);
        // fromlist or hisPage in these parameters decides which buttons show.
        parameter.setCustomParams(params);
        return FormView.open(parameter);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> lastSummary(FormView view) {
        List<Map<String, Object>> shown = view.getShownForms();
        // Fails with an index error if no form has been shown yet.
        return (Map<String, Object>) shown.get(shown.size() - 1).get("customParams");
    }

    @Test
    void bindsTheSummaryAndBillStatusThenRefreshesThemAfterAnOperation() {
        FormView view = open("wtbs_wtchisnewedit", 7L, Map.of("fromlist", true));

        // Opened from the list, bar_change keeps its visibility unset while hisversion is hidden,
        // and loading the record leaves dataChanged false.
        assertNull(view.getControlState("bar_change").get("visible"));
        assertEquals(Boolean.FALSE, view.getControlState("hisversion").get("visible"));
        assertFalse((Boolean) view.snapshot().get("dataChanged"));
        assertEquals("EDIT", view.snapshot().get("billStatus"));
        Map<String, Object> summary = lastSummary(view);
        assertEquals("Rule seven", summary.get("name"));
        // Creator id 5 is shown as the loaded user's name.
        assertEquals("Zhang San", summary.get("creator"));
        // Record 7, with an enable value, gets STATUS_ENABLE; record 8, with none, gets STATUS
        // below.
        assertEquals("STATUS_ENABLE", summary.get("param_tag_type"));
        assertEquals("A", summary.get("status"));
        // The cached page id matches the first shown form, which is the summary.
        assertEquals(view.getShownForms().get(0).get("pageId"), view.getPageCache().get("summaryPageId"));

        view.invokeOperation("audit");

        // Audit shows the summary again, giving two shown forms, now with status C and bill status
        // AUDIT.
        assertEquals(2, view.getShownForms().size());
        assertEquals("C", lastSummary(view).get("status"));
        assertEquals("AUDIT", view.snapshot().get("billStatus"));
    }

    @Test
    void outsideTheListButtonsHideAndAChangeHidesTheSummarysEffectiveInterval() {
        FormView view = open("wtbs_wtcnontimehisnewedit", 8L, Map.of("hisPage", "CHANGE_PAGE"));

        // On CHANGE_PAGE outside the list, the change, enable and save-and-new buttons are hidden,
        // though enable stays enabled.
        assertEquals(Boolean.FALSE, view.getControlState("bar_change").get("visible"));
        assertEquals(Boolean.FALSE, view.getControlState("bar_enable").get("visible"));
        assertEquals(Boolean.TRUE, view.getControlState("bar_enable").get("enabled"));
        assertEquals(Boolean.FALSE, view.getControlState("bar_saveandnew").get("visible"));
        assertEquals("STATUS", lastSummary(view).get("param_tag_type"));

        view.invokeOperation("change");

        // Change updates the existing summary instead of showing a new one: the interval panel and
        // start date are hidden and a form action is sent to the summary plugin.
        FormView summary = (FormView) view.getViewNoPlugin(view.getPageCache().get("summaryPageId"));
        assertEquals(Boolean.FALSE, summary.getControlState("flexpanelap4").get("visible"));
        assertEquals(Boolean.FALSE, summary.getControlState("startdate").get("visible"));
        assertEquals(List.of("wtbs_wtcviewsummaryplugin"), view.snapshot().get("sentFormActions"));
        assertEquals(1, view.getShownForms().size());

        // Print shows no further summary.
        view.invokeOperation("print");
        assertEquals(1, view.getShownForms().size());
    }
}
