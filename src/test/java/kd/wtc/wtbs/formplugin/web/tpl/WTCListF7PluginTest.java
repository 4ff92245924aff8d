/*
 * Tests how the tree list lookup picks its create org and whether it keeps the new button. The
 * lookup helper opens a parent page with given params, optionally a wtbs_wtclistf7plugin page with
 * createorg 3, and then shows the list from that parent. The list caches the chosen org under
 * createOrg. Before each test, user 7 in org 9 is set as the request context and org 3 is stored.
 */
package kd.wtc.wtbs.formplugin.web.tpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.orm.MemoryStore;

class WTCListF7PluginTest {

    @BeforeEach
    void setUser() {
        MemoryStore.clear();
        MemoryStore.load(Map.of("bos_org", List.of(Map.of("id", 3L, "name", "Shanghai"))));
        RequestContext context = new RequestContext();
        context.setCurrUserId(7L);
        context.setOrgId(9L);
        RequestContext.set(context);
    }

    /** Opens the lookup tree list from a parent with those parameters (and createorg 3 when asked). */
    private static FormView lookup(Map<String, Object> params, boolean createOrg) {
        // Only the wtbs_wtclistf7plugin parent gets createorg 3; the bos_org parent has only the
        // custom params.
        FormShowParameter parent = FormView.newShowParameter(createOrg ? "wtbs_wtclistf7plugin" : "bos_org");
        parent.setCustomParams(params);
        FormView parentView = FormView.open(parent);
        if (createOrg) {
            parentView.getModel().setValue("createorg", 3L);
        }
        ListShowParameter list = new ListShowParameter();
        list.setBillFormId("wtbs_wtclistf7plugin");
        // The list is shown from the parent so it can read the parent's params and model.
        parentView.showForm(list);
        return parentView.getTopView();
    }

    @Test
    void takesTheParentsOrgAndHidesNewWithoutPermission() {
        // useorgId is used before useOrgId, giving 5 rather than 6; with no permission record, new
        // is hidden.
        FormView list = lookup(Map.of("useorgId", "5", "useOrgId", 6L), false);
        assertEquals("5", list.getPageCache().get("createOrg"));
        assertEquals(Boolean.FALSE, list.getControlState("btnnew").get("visible"));
    }

    @Test
    void orgFallsBackFromUseOrgIdToCreateOrgToTheUsersOrgAndPermissionKeepsNew() {
        // A permission record for user 7 on this entity lets the new button keep its default
        // visibility.
        MemoryStore.load(Map.of("perm_userpermission", List.of(Map.of("id", 1L, "user", 7L,
            "entity", "wtbs_wtclistf7plugin", "permitem", "47156aff000000ac"))));
        // The fallback order runs from the useOrgId param to the parent's createorg, then to the
        // user's org 9.
        assertEquals("6", lookup(Map.of("useOrgId", 6L), false).getPageCache().get("createOrg"));
        assertEquals("3", lookup(Map.of(), true).getPageCache().get("createOrg"));
        FormView list = lookup(Map.of(), false);
        assertEquals("9", list.getPageCache().get("createOrg"));
        // With permission, visible is never set, so the state has no value rather than true.
        assertNull(list.getControlState("btnnew").get("visible"));
    }
}
