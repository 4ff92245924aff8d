/*
 * Checks the name hyperlink on the plugin management list. In normal mode it opens record 42 in
 * view status as a new main tab, with a page id built from the list's own. In lookup mode the
 * platform's default edit-status open is kept. One record is loaded before each test.
 */
package kd.wtc.wtbs.formplugin.web.pluginmgt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.MemoryStore;

class PluginManagementListPluginTest {

    @BeforeEach
    void loadRecords() {
        MemoryStore.clear();
        MemoryStore.load(Map.of("wtbs_pluginmanagementlistplugin", List.of(Map.of("id", 42L, "name", "Demo plug-in"))));
    }

    /**
     * lookUp switches the list between normal and lookup mode, which decides how the hyperlink
     * opens a record.
     */
    private static ListView openList(boolean lookUp) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtbs_pluginmanagementlistplugin");
        parameter.setLookUp(lookUp);
        return (ListView) FormView.open(parameter);
    }

    @Test
    void hyperlinkOpensTheRecordInANewMainTabInViewStatus() {
        ListView list = openList(false);

        list.clickHyperLink("name", 0);

        Map<String, Object> shown = list.getShownForms().get(0);
        assertEquals("wtbs_pluginmanagementlistplugin", shown.get("formId"));
        assertEquals(42L, shown.get("pkId"));
        assertEquals("VIEW", shown.get("status").toString());
        assertEquals("MainNewTabPage", shown.get("showType").toString());
        // The page id is the list page id, then the form id, then the pk 42, so opening the same
        // record from this list gives the same id.
        assertEquals(list.getPageId() + "wtbs_pluginmanagementlistplugin42", shown.get("pageId"));
        // The top view is the opened record, loaded with the stored name.
        assertEquals("Demo plug-in", list.getTopView().getModel().getValue("name"));
    }

    @Test
    void inLookupModeTheDefaultOpenStays() {
        ListView list = openList(true);

        list.clickHyperLink("name", 0);

        // In lookup mode the hyperlink keeps edit status.
        assertEquals("EDIT", list.getShownForms().get(0).get("status").toString());
    }
}
