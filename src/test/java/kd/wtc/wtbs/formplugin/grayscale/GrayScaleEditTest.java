/*
 * Drives the grayscale edit form and its list against the in-memory store, then reads what ends up
 * in wtbs_grayscalepublish. Saving the qtformula function is expected to write one record for each
 * of four scopes, open when the black switch is on and closed when it is off. Deleting qtformula
 * closes all four scopes, while deleting any other function leaves the publish records alone. The
 * store is emptied before each test, so published() sees only records the test loaded or the
 * plugin wrote.
 */
package kd.wtc.wtbs.formplugin.grayscale;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.MemoryStore;

class GrayScaleEditTest {

    @BeforeEach
    void clearStore() {
        MemoryStore.clear();
    }

    /** The open state of the QT formula per published scope, sorted. */
    private static List<Object> published() {
        // Each record becomes "scope=open", for example "coord=true", and the list is sorted so
        // the order the store returns records in does not matter.
        return List.of(MemoryStore.query("wtbs_grayscalepublish").stream()
            .map(record -> record.getString("scope") + "=" + record.getBoolean("open")).sorted().toArray());
    }

    @Test
    void savingTheFormulaWithTheBlackSwitchOnOpensItsFourScopesAndOffClosesThem() {
        FormView view = FormView.open(FormView.newShowParameter("wtbs_grayscaleedit"));
        // Picking qtformula in the combo is expected to fill in number and name by itself.
        view.getModel().setValue("combofun", "qtformula");
        assertEquals("qtformula", view.getModel().getValue("number"));
        assertEquals("取数公式", view.getModel().getValue("name"));

        view.getModel().setValue("blackswitch", true);
        view.invokeOperation("save");
        assertEquals(List.of("accountscheme=true", "attfile=true", "coord=true", "entityforbid=true"), published());

        view.getModel().setValue("blackswitch", false);
        // The list still holds exactly four entries after the second save, so the save updates the
        // four scope records instead of adding new ones.
        view.invokeOperation("save");
        assertEquals(List.of("accountscheme=false", "attfile=false", "coord=false", "entityforbid=false"), published());
    }

    @Test
    void deletingTheFormulaFromTheListClosesItAndOtherFunctionsPublishNothing() {
        MemoryStore.load(Map.of("wtbs_grayscaleedit", List.of(Map.of("id", 1L, "number", "qtformula", "blackswitch", true),
            Map.of("id", 2L, "number", "other", "blackswitch", true)),
            "wtbs_grayscalepublish", List.of(Map.of("id", 9L, "number", "qtformula", "scope", "coord", "open", true))));
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtbs_grayscaleedit");
        ListView list = (ListView) FormView.open(parameter);
        list.select(2L);
        // Record 2 has number "other", so deleting it must leave the preloaded coord record as it
        // was.
        list.invokeOperation("delete");
        assertEquals(List.of("coord=true"), published());

        list.select(1L);
        list.invokeOperation("delete");
        // Only coord existed before, yet all four scopes come back closed, so deleting qtformula
        // also writes closed records for the other three scopes.
        assertEquals(List.of("accountscheme=false", "attfile=false", "coord=false", "entityforbid=false"), published());
    }
}
