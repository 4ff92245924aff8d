/*
 * Opens the batch bill detail summary as a child of a wtabm_batchvaapply bill for user 7 and
 * checks its org switch. User 7 holds wtabm permissions on orgs 1 and 3 and a wtam permission on
 * all orgs. The lookup therefore offers orgs 1 and 3 when checkRightAppId is wtabm, and all three
 * orgs when it is wtam. Switch visibility follows the bill status and the form status, and an org
 * chosen in the lookup is written to both the summary and the parent bill.
 */
package kd.wtc.wtbs.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.MemoryStore;

class BatchBillDetailSummaryPluginTest {

    private FormView bill;

    @BeforeEach
    void loadOrgsAndPermissions() {
        MemoryStore.clear();
        MemoryStore.load(Map.of(
            "bos_org", List.of(Map.of("id", 1L, "name", "Head office"), Map.of("id", 2L, "name", "Beijing"), Map.of("id", 3L, "name", "Shanghai")),
            "perm_userpermission", List.of(Map.of("id", 1L, "user", 7L, "app", "wtabm", "entity", "wtabm_batchvaapply", "org", 1L),
                Map.of("id", 2L, "user", 7L, "app", "wtabm", "entity", "wtabm_batchvaapply", "org", 3L),
                Map.of("id", 3L, "user", 7L, "app", "wtam", "entity", "wtabm_batchvaapply", "allorg", true))));
        RequestContext context = new RequestContext();
        context.setCurrUserId(7L);
        // Only the user id is set, and all three permission records are keyed to user 7.
        RequestContext.set(context);
        bill = FormView.open(FormView.newShowParameter("wtabm_batchvaapply"));
    }

    private FormView summary(String billStatus, OperationStatus status, String appId) {
        FormShowParameter parameter = FormView.newShowParameter("wtbs_batchbilldetailsummaryplugin");
        // org sets the summary's starting org and showMap carries the bill status that decides
        // switch visibility. parentEntityId and checkRightAppId select which permission records
        // apply.
        parameter.setCustomParams(Map.of("org", 1L, "showMap", Map.of("billstatus", billStatus),
            "parentEntityId", "wtabm_batchvaapply", "checkRightAppId", appId));
        parameter.setStatus(status);
        bill.showForm(parameter);
        // The summary is opened from the bill, and getTopView returns that newest form.
        return bill.getTopView();
    }

    private static List<Object> lookupRows(ListView lookup) {
        return Arrays.asList(((List<?>) lookup.snapshot().get("rows")).stream().map(row -> ((Map<?, ?>) row).get("id")).toArray());
    }

    @Test
    void switchingTheOrgOffersPermittedOrgsAndWritesTheChoiceIntoTheBill() {
        FormView summary = summary("A", OperationStatus.EDIT, "wtabm");
        assertEquals(1L, ((DynamicObject) summary.getModel().getValue("org")).getPkValue());
        assertEquals(Boolean.TRUE, summary.getControlState("switchorg").get("visible"));

        summary.getControl("switchorg").click();
        ListView lookup = (ListView) bill.getTopView();
        // Org 2 is missing because the wtabm records cover only orgs 1 and 3; the all-org record
        // belongs to wtam and does not count here.
        assertEquals(List.of(1L, 3L), lookupRows(lookup));
        lookup.select(3L);
        lookup.returnSelectedRows();

        assertEquals(3L, ((DynamicObject) summary.getModel().getValue("org")).getPkValue());
        // The chosen org is also written into the parent bill, not only into the summary.
        assertEquals(3L, ((DynamicObject) bill.getModel().getValue("org")).getPkValue());
    }

    @Test
    void switchLabelFollowsBillStatusAndAllOrgPermissionListsEveryOrg() {
        assertEquals(Boolean.TRUE, summary("G", OperationStatus.EDIT, "wtabm").getControlState("switchorg").get("visible"));
        assertEquals(Boolean.FALSE, summary("B", OperationStatus.EDIT, "wtabm").getControlState("switchorg").get("visible"));
        // In edit status, bill status G shows the switch and B hides it. In view status the
        // visible state is never set, so it reads null.
        assertEquals(null, summary("B", OperationStatus.VIEW, "wtabm").getControlState("switchorg").get("visible"));

        summary("A", OperationStatus.EDIT, "wtam").getControl("switchorg").click();
        // With checkRightAppId wtam, the all-org record applies and every org is listed.
        assertEquals(List.of(1L, 2L, 3L), lookupRows((ListView) bill.getTopView()));
    }
}
