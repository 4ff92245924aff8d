/*
 * Opens the guide form for app wtp over the "guidemenu" data. It checks the tabs built from the
 * menu tree, the forms shown in leaf pages, and how tab selections change them. guide passes the
 * form to activate through flow_cusparam. The other helpers read the tab metadata of functabap,
 * the nested tab inside a function page, and each shown form as form@target. Between openings the
 * tests change the store, to see the tree shrink, grow or vanish.
 */
package kd.wtc.wtbs.formplugin.web.guidemenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.mvc.FormView;
import kd.bos.orm.MemoryStore;
import kd.wtc.wtbs.formplugin.TestData;

/** The guide page: its tabs from the pruned menu tree and the forms its leaf pages open. */
class GuideMenuPluginTest {

    @BeforeEach
    void loadData() {
        TestData.load("guidemenu");
    }

    private static FormView guide(String activeForm) {
        FormShowParameter parameter = FormView.newShowParameter("wtbs_guidemenuplugin");
        parameter.setAppId("wtp");
        // With null the first leaf is shown; with a form id that form is shown in its own page
        // instead.
        parameter.setCustomParam("flow_cusparam", activeForm);
        return FormView.open(parameter);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> pageKeys(Map<String, Object> tab) {
        return ((List<Map<String, Object>>) tab.get("items")).stream().map(page -> page.get("key")).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> tabs(FormView guide) {
        return (Map<String, Object>) guide.getControlState("functabap").get("metadata");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> nestedTab(FormView guide, int page) {
        Map<String, Object> functionPage = ((List<Map<String, Object>>) tabs(guide).get("items")).get(page);
        // The first item of a function page is its nested level-1 tab.
        return ((List<Map<String, Object>>) functionPage.get("items")).get(0);
    }

    private static List<Object> shown(FormView guide) {
        // A list is keyed by its billFormId and any other form by its formId, so both kinds give
        // one comparable key.
        return guide.getShownForms().stream().map(form -> form.getOrDefault("billFormId", form.get("formId")) + "@" + form.get("targetKey"))
            .collect(Collectors.toList());
    }

    @Test
    void buildsTabsFromThePrunedTreeWithSavedLeavesAndOpensTheFirstLeaf() {
        FormView guide = guide(null);
        // Three function pages are left, and the first holds nested pages 4 and 6.
        assertEquals(List.of("dyfunctabkey2", "dyfunctabkey3", "dyfunctabkey7"), pageKeys(tabs(guide)));
        assertEquals(List.of("dylevel1tabpage4", "dylevel1tabpage6"), pageKeys(nestedTab(guide, 0)));
        assertEquals(List.of("wtbs_guidemenusettingedit@dyflexpanelpage4"), shown(guide));

        // After these two store changes, the tree gains function page 10 and the first tab loses
        // nested page 6.
        MemoryStore.load(Map.of("wtbs_grayscalepublish", List.of(Map.of("id", 1L, "number", "qtformula", "scope", "coord", "open", true))));
        MemoryStore.delete("perm_userpermission", 3L);
        FormView withFormulas = guide("wtp_old");
        assertEquals(List.of("dyfunctabkey2", "dyfunctabkey3", "dyfunctabkey7", "dyfunctabkey10"), pageKeys(tabs(withFormulas)));
        assertEquals(List.of("dylevel1tabpage4"), pageKeys(nestedTab(withFormulas, 0)));
        assertEquals(List.of("dylevel1tabpage8"), pageKeys(nestedTab(withFormulas, 2)));
        // With wtp_old as the active form, that form opens in page 10 instead of the first leaf.
        assertEquals(List.of("wtp_old@dyfunctabkey10"), shown(withFormulas));

        FormView leaf = FormView.open(FormView.newShowParameter("wtbs_guidemenusettingedit"));
        // Map.of iterates in no fixed order, so these fields are set in whatever order it yields.
        Map.of("number", "report2", "name", "Report 2", "parent", 5L, "isleaf", true, "enable", true, "openentity", "wtp_calreport",
            "opentype", "C", "index", 1).forEach(leaf.getModel()::setValue);
        leaf.invokeOperation("save");
        // The saved leaf under parent 5, with index 1, shows up as nested page 5 after page 4 in
        // the next guide opened.
        assertEquals(List.of("dylevel1tabpage4", "dylevel1tabpage5"), pageKeys(nestedTab(guide(null), 0)));

        // With menu 1 deleted no tree is left, so both the tab and the wizard are hidden.
        MemoryStore.delete("wtbs_guidemenusettingedit", 1L);
        FormView noMenu = guide(null);
        assertEquals(List.of(false, false), List.of(noMenu.getControlState("functabap").get("visible"),
            noMenu.getControlState("flexwizardap").get("visible")));
    }

    @Test
    void selectingPagesOpensEachLeafOnceOrItsFirstChild() {
        FormView guide = guide("wtp_attrule");
        assertEquals(List.of("wtp_attrule@dylevel2tabpage9"), shown(guide));
        Tab functions = guide.getControl("functabap");
        // Selecting page 3 twice shows its form only once, and selecting page 10 here shows
        // nothing new.
        functions.selectTab("dyfunctabkey3");
        functions.selectTab("dyfunctabkey3");
        functions.selectTab("dyfunctabkey10");
        assertEquals(List.of("wtp_attrule@dylevel2tabpage9", "wtp_calreport@dyfunctabkey3"), shown(guide));

        // Page 7 shows the no-data panel and hides its nested tab, while functabap's visibility
        // stays unset.
        functions.selectTab("dyfunctabkey7");
        assertEquals(List.of(true, false), List.of(guide.getControlState("flexnodatadefault").get("visible"),
            guide.getControlState("dylevel1tabkey7").get("visible")));
        assertNull(guide.getControlState("functabap").get("visible"));
        functions.selectTab("dyfunctabkey2");
        ((Tab) guide.getControl("dylevel1tabkey2")).selectTab("dylevel1tabpage4");
        // Selecting nested page 4 under page 2 shows the settings edit as the third form.
        assertEquals("wtbs_guidemenusettingedit@dyflexpanelpage4", shown(guide).get(2));

        // Closing the form shown in page 4 also closes the guide.
        guide.getShownIn("dyflexpanelpage4").close();
        assertTrue(guide.isClosed());
    }
}
