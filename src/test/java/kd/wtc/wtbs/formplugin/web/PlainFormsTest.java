/*
 * Smoke tests that open each form and exercise one base behaviour: converting a field value and
 * running an operation, saving a bill to the memory store, listing stored records and registering
 * a plug-in.
 */
package kd.wtc.wtbs.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.orm.MemoryStore;

/** Forms whose plug-ins add nothing of their own: each opens and runs the base behaviour. */
class PlainFormsTest {

    @Test
    void numberCheckFormTakesValuesAndRunsOperations() {
        FormView view = FormView.open(FormView.newShowParameter("wtbs_numbercheckplugin"));
        view.getModel().setValue("qty", "3");

        // The text "3" is stored as the integer 3, a conversion done by the field type.
        assertEquals(3, view.getModel().getValue("qty"));
        assertTrue(view.invokeOperation("refresh").isSuccess());
    }

    @Test
    void testSdkBillSavesToTheStore() {
        FormView view = FormView.open(FormView.newShowParameter("wtbs_testsdkedit"));
        view.getModel().setValue("billno", "B-1");
        view.invokeOperation("save");

        // Save assigns a primary key, and loading by that key proves the record reached the store.
        assertNotNull(MemoryStore.load("wtbs_testsdkedit", view.getModel().getDataEntity().getPkValue()));
    }

    @Test
    void dateRangeListListsItsRecordsAndFlexFormOpens() {
        // Clearing before loading makes the single Q1 record the first and only row of the list.
        MemoryStore.clear();
        MemoryStore.load(Map.of("wtbs_wtcdaterangelist", List.of(Map.of("id", 7L, "name", "Q1"))));
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtbs_wtcdaterangelist");

        Object rows = FormView.open(parameter).snapshot().get("rows");
        FormView flex = FormView.open(FormView.newShowParameter("wtbs_wtcdaterangeflexformplugin"));

        assertEquals("Q1", ((Map<?, ?>) ((List<?>) rows).get(0)).get("name"));
        // The flex form opens with exactly one plug-in registered.
        assertEquals(1, flex.getPlugins().size());
    }
}
