/*
 * Covers the preset guards on the wtbs_wtcpresetlist list, where record 1 has issyspreset true and
 * record 2 has it false. A delete, a history-page operation or a listed disable that touches a
 * preset record is refused with a message and cancelled, while own records go through. The list
 * helper opens the list with given custom params, and texts returns message texts in order.
 */
package kd.wtc.wtbs.formplugin.web.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.MemoryStore;

/** Both preset guards sit on the list of wtbs_wtcpresetlist. */
class WTCPresetListTest {

    @BeforeEach
    void loadRecords() {
        // The store is cleared first so a record deleted in one test is back for the next.
        MemoryStore.clear();
        MemoryStore.load(Map.of("wtbs_wtcpresetlist", List.of(Map.of("id", 1L, "name", "Preset", "issyspreset", true),
            Map.of("id", 2L, "name", "Own", "issyspreset", false))));
    }

    private static ListView list(Map<String, Object> params) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtbs_wtcpresetlist");
        parameter.setCustomParams(params);
        return (ListView) FormView.open(parameter);
    }

    private static List<Object> texts(FormView view) {
        return List.of(view.getMessages().stream().map(message -> message.get("text")).toArray());
    }

    @Test
    void deletingASelectionWithAPresetRecordIsStoppedInEachRequestWhileOwnRecordsDelete() {
        ListView list = list(Map.of());
        // A mixed selection of 1 and 2 is refused at the button with the delete message.
        list.select(1L, 2L);
        list.clickItem("tbldel", "delete");
        assertEquals(List.of("预置数据禁止删除"), texts(list));
        // In a fresh request, invoking delete directly is cancelled as well, so the operation is
        // guarded without the button click, and record 2 survives.
        list.beginRequest();
        list.invokeOperation("delete");
        assertEquals(List.of("delete"), list.getCancelledOperations());
        assertNotNull(MemoryStore.load("wtbs_wtcpresetlist", 2L));

        // With only own record 2 selected the delete runs, removes it and adds a second message.
        list.select(2L);
        list.clickItem("tbldel", "delete");
        assertNull(MemoryStore.load("wtbs_wtcpresetlist", 2L));
        assertEquals(2, texts(list).size());
    }

    @Test
    void historyPageChecksItsBoidAndTheOperationItselfIsGuarded() {
        // VERSION_LIST_PAGE with boid 1 points the history page at the preset record, so
        // his_delete gets the delete message and revise the general operation message.
        ListView history = list(Map.of("hisPage", "VERSION_LIST_PAGE", "boid", "1"));
        history.invokeOperation("his_delete");
        history.invokeOperation("revise");
        assertEquals(List.of("his_delete", "revise"), history.getCancelledOperations());
        assertEquals(List.of("预置数据禁止删除", "预置数据禁止操作"), texts(history));

        // Without history params and with nothing selected, delete is not cancelled.
        ListView plain = list(Map.of());
        plain.invokeOperation("delete");
        assertEquals(List.of(), plain.getCancelledOperations());
    }

    @Test
    void disablingIsGuardedOnlyForEntitiesListedAsPresetDisabled() {
        ListView list = list(Map.of());
        list.select(1L);
        // Before any wtbs_presetdisable record exists, disabling preset record 1 passes, and only
        // the submit click adds the operation message.
        list.clickItem("tbldisable", "disable");
        list.clickItem("tblsubmit", "submit");
        assertEquals(List.of("预置数据禁止操作"), texts(list));

        // MemoryStore.load adds to the store without clearing it. Listing the entity here makes
        // the next disable add a second message.
        MemoryStore.load(Map.of("wtbs_presetdisable", List.of(Map.of("id", 1L, "entity", "wtbs_wtcpresetlist"))));
        list.clickItem("tbldisable", "disable");
        assertEquals(2, texts(list).size());
    }
}
