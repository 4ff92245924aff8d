/*
 * Opens the mobile container with custom parameters over the mobilebill data set. Each case checks
 * whether the container closes, which bill it shows and which toolbar buttons that bill shows. The
 * outcome depends on bill permission, the isFromTeam flag and the myTime source app together with
 * its app parameter record. buttons() returns visibility in the fixed order tblsubmit, tblchange1,
 * tblchange, tbldelete.
 */
package kd.wtc.wtbs.formplugin.mob.billcontainer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.orm.MemoryStore;
import kd.wtc.wtbs.formplugin.TestData;

/** The mobile bill container (wtbs_billcontainer) and the buttons of the bill it shows. */
class BillContainerPluginTest {

    @BeforeEach
    void loadData() {
        // Reloading before every test undoes the MemoryStore.delete made in the second test. It
        // also sets user 1001 as current, and the permission outcomes below depend on that user.
        TestData.load("mobilebill");
    }

    private static FormView container(Map<String, Object> params) {
        FormShowParameter parameter = FormView.newShowParameter("wtbs_billcontainer");
        parameter.setCustomParams(params);
        return FormView.open(parameter);
    }

    private static Map<String, Object> bill(String pkId) {
        // The map is a HashMap because Map.of is immutable and callers go on to add keys such as
        // isFromTeam or sourceApp.
        return new HashMap<>(Map.of("billformid", "wtam_busitripselfdetail", "billpkid", pkId));
    }

    /** The bill shown inside the container. */
    private static FormView shown(FormView container) {
        // The embedded bill is looked up by the pageId recorded on the container's first shown
        // form.
        return (FormView) container.getViewNoPlugin((String) container.getShownForms().get(0).get("pageId"));
    }

    private static List<Object> buttons(FormView bill) {
        return List.of(bill.getControlState("tblsubmit").get("visible"), bill.getControlState("tblchange1").get("visible"),
            bill.getControlState("tblchange").get("visible"), bill.getControlState("tbldelete").get("visible"));
    }

    @Test
    void opensAPermittedBillInsideWithItsButtonsAndRefusesOthers() {
        FormView container = container(bill("9101"));
        assertEquals("出差单", container.getFormShowParameter().getCaption());
        FormView bill = shown(container);
        assertEquals(List.of("wtam_busitripselfdetail", 9101L), List.of(bill.getFormShowParameter().getFormId(), bill.getModel().getDataEntity().getPkValue()));
        // Bill 9101 is permitted, so the container takes the bill form's caption, shows record
        // 9101, and only submit and delete are visible.
        assertEquals(List.of(true, false, false, true), buttons(bill));

        FormView refused = container(bill("9102"));
        // Bill 9102 is refused with a permission message. A billformid that names the container
        // itself also closes it.
        assertTrue(refused.isClosed());
        assertEquals("您没有查看该单据的权限。", refused.getMessages().get(0).get("text"));
        assertTrue(container(Map.of("billformid", "wtbs_billcontainer")).isClosed());

        Map<String, Object> team = bill("9101");
        team.put("isFromTeam", "true");
        // The same permitted bill opened with isFromTeam set hides all four buttons.
        assertEquals(List.of(false, false, false, false), buttons(shown(container(team))));
    }

    @Test
    void myTimeSkipsTheCheckForBillsOutsidePermissionAndOwnBillsWhenTheAppAllows() {
        Map<String, Object> notAuth = bill("9102");
        notAuth.putAll(Map.of("sourceApp", "myTime", "selectedBillIsAuth", false));
        // With sourceApp myTime and selectedBillIsAuth false, bill 9102 opens even though the
        // plain open above refused it.
        assertFalse(container(notAuth).isClosed());

        Map<String, Object> own = bill("9103");
        own.putAll(Map.of("sourceApp", "myTime", "billType", 1, "billapplyType", 1, "employee_cache", 2001L));
        FormView ownBill = container(own);
        assertFalse(ownBill.isClosed());
        // For this bill with billType 1, billapplyType 1 and employee_cache 2001, only tblchange1
        // is visible.
        assertEquals(List.of(false, true, false, false), buttons(shown(ownBill)));

        MemoryStore.delete("wtbs_appparam", 1L);
        // Once wtbs_appparam record 1 is removed, the same parameters close the container again.
        assertTrue(container(own).isClosed());
    }
}
