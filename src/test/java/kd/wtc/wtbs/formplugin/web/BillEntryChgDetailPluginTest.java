/*
 * Tests the forms that compare a changed bill entry with the entry it was derived from. Before
 * each test the in-memory store holds two bills: bill 1 with entry 11, and bill 2 whose parent is
 * 1, with entry 21 pointing back to 11 through entryparent. The helper opens a form with custom
 * params naming the bill form, the bill id and the entry id. The desktop form fills an entry grid
 * and the mobile form fills a table control state, each with one row per changed field.
 */
package kd.wtc.wtbs.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.orm.MemoryStore;

class BillEntryChgDetailPluginTest {

    @BeforeEach
    void loadBillAndItsChange() {
        // Clearing first keeps records loaded by other tests out of the store, so only these two
        // bills exist.
        MemoryStore.clear();
        // Entry 21 differs from entry 11 only in end time and reason, while vacation type and
        // start time match; that is why exactly two rows are expected.
        MemoryStore.load(Map.of("wtabm_batchvaapply", List.of(
            Map.of("id", 1L, "entryentity", List.of(Map.of("id", 11L, "vacationtype", "年假", "startdate", "2026-12-20 09:00:00",
                "enddate", "2026-12-21 18:00:00", "reason", "family"))),
            Map.of("id", 2L, "parent", 1L, "entryentity", List.of(Map.of("id", 21L, "entryparent", 11L, "vacationtype", "年假",
                "startdate", "2026-12-20 09:00:00", "enddate", "2026-12-22 18:00:00", "reason", "travel"))))));
    }

    private static FormView open(String formId, long billId, long entryId) {
        FormShowParameter parameter = FormView.newShowParameter(formId);
        parameter.setCustomParams(Map.of("billformid", "wtabm_batchvaapply", "billpkid", billId, "entryid", entryId));
        return FormView.open(parameter);
    }

    @Test
    void listsEachChangedFieldOfTheEntryWithItsTwoValues() {
        List<DynamicObject> rows = open("wtbs_billentrychgdetailplugin", 2L, 21L).getModel().getEntryEntity("entryentity");

        // Two differing fields give two rows; fields that match produce no row.
        assertEquals(2, rows.size());
        assertEquals("结束时间", rows.get(0).getString("changedfield"));
        // Stored values with seconds come back trimmed to the minute in the compared texts.
        assertEquals("2026-12-22 18:00", rows.get(0).getString("aftermodify"));
        // The beforedelete column holds the value taken from the parent entry 11.
        assertEquals("2026-12-21 18:00", rows.get(0).getString("beforedelete"));
        assertEquals("休假事由", rows.get(1).getString("changedfield"));
        assertEquals("travel", rows.get(1).getString("aftermodify"));
    }

    @Test
    void mobileTableGetsTheSameRowsAndAnUnchangedEntryShowsNothing() {
        FormView mobile = open("wtbs_mobilebillentrychgdetailplugin", 2L, 21L);
        // The mobile rows carry a zero-based rowindex plus the same three texts, in the same order
        // as the desktop grid.
        assertEquals(List.of(Map.of("rowindex", 0, "changedfield", "结束时间", "aftermodify", "2026-12-22 18:00", "beforedelete", "2026-12-21 18:00"),
            Map.of("rowindex", 1, "changedfield", "休假事由", "aftermodify", "travel", "beforedelete", "family")),
            mobile.getControlState("mobtableap").get("rows"));

        // Bill 1 has no parent and entry 11 no entryparent, so there is nothing to compare: the
        // grid is empty and the mobile table gets no state at all.
        assertTrue(open("wtbs_billentrychgdetailplugin", 1L, 11L).getModel().getEntryEntity("entryentity").isEmpty());
        assertTrue(open("wtbs_mobilebillentrychgdetailplugin", 1L, 11L).getControlState("mobtableap").isEmpty());
    }
}
