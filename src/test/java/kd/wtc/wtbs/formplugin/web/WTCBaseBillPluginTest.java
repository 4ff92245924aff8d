/*
 * Tests the base plug-in shared by attendance bills, through wtabm_vaapply and related forms, with
 * the "vaapply" fixture reloaded before each test. The open helper sets pk and status and turns
 * trailing key/value arguments into custom params. The tests cover open-time setup (auth app id,
 * downgrading to view, default org) and what binding restores (buttons, summary card, audit mode).
 * They also cover the newer-file confirmation and its attachments, the person labels, the rights
 * check for lists of others' bills, operation options, returnlist and what closing treats as
 * unsaved change.
 */
package kd.wtc.wtbs.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.mvc.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.MemoryStore;
import kd.wtc.wtbs.formplugin.TestData;

/** The attendance bill base on the vacation bill (wtabm_vaapply). */
class WTCBaseBillPluginTest {

    @BeforeEach
    void loadData() {
        TestData.load("vaapply");
    }

    private static FormView open(String formId, Long pkId, OperationStatus status, Object... params) {
        BillShowParameter parameter = (BillShowParameter) FormView.newShowParameter(formId);
        parameter.setPkId(pkId);
        parameter.setStatus(status);
        // The status name must also exist in BillOperationStatus, or valueOf throws.
        parameter.setBillStatus(BillOperationStatus.valueOf(status.name()));
        Map<String, Object> custom = new HashMap<>();
        // Arguments are read in pairs, key at the even index and value after it; for example
        // ("billopenfrom", "1", "creator", "1002") gives two params. An odd count throws
        // ArrayIndexOutOfBoundsException, and a key that is not a String throws
        // ClassCastException.
        for (int i = 0; i < params.length; i += 2) {
            custom.put((String) params[i], params[i + 1]);
        }
        parameter.setCustomParams(custom);
        return FormView.open(parameter);
    }

    private static Object visible(FormView view, String key) {
        return view.getControlState(key).get("visible");
    }

    private static long id(FormView view, String key) {
        return view.getModel().getDataEntity().getLong(key);
    }

    private static Object lastMessage(FormView view) {
        // Opening and binding can add several messages, so the newest one is the one to check.
        return view.getMessages().get(view.getMessages().size() - 1).get("text");
    }

    @Test
    void openingFillsTheAuthAppAndLocksOthersEditableBillsFromTheList() {
        FormView fresh = open("wtabm_vaapply", null, OperationStatus.ADDNEW);
        // The app id wtabm is filled in and also copied as checkRightAppId.
        assertEquals("wtabm", fresh.getFormShowParameter().getAppId());
        assertEquals("wtabm", fresh.getFormShowParameter().getCustomParam("checkRightAppId"));

        // Opened from the others list with another creator and status A, the bill is switched to
        // VIEW both as form status and as bill status.
        FormView others = open("wtabm_vaapply", 5001L, OperationStatus.EDIT, "billopenfrom", "1", "creator", "1002", "billstatus", "A");
        assertEquals(List.of(OperationStatus.VIEW, "VIEW"), List.of(others.getFormShowParameter().getStatus(), others.snapshot().get("billStatus")));
        // The same kind of open with creator 1001 and status G stays in EDIT.
        FormView own = open("wtabm_vaapply", 5002L, OperationStatus.EDIT, "billopenfrom", "1", "creator", "1001", "billstatus", "G");
        assertEquals(OperationStatus.EDIT, own.getFormShowParameter().getStatus());

        // With system param 1 deleted, tempdata given and app wtam set, the bill opens as ADDNEW,
        // gets no checkRightAppId and leaves the returnlist button without state.
        MemoryStore.delete("wtbs_billsysparam", 1L);
        BillShowParameter withApp = (BillShowParameter) FormView.newShowParameter("wtabm_vaapply");
        withApp.setAppId("wtam");
        withApp.setCustomParams(Map.of("billopenfrom", "1", "creator", "1002", "billstatus", "A", "tempdata", "tempdata"));
        withApp.setPkId(6000L);
        withApp.setStatus(OperationStatus.EDIT);
        FormView unsaved = FormView.open(withApp);
        assertEquals(OperationStatus.ADDNEW, unsaved.getFormShowParameter().getStatus());
        assertNull(withApp.getCustomParam("checkRightAppId"));
        assertNull(visible(unsaved, "bar_returnlist"));
    }

    @Test
    void newBillTakesTheChosenOrgElseThePermittedOrgElseTheFileOfTheRecordDate() {
        // A chosen org passed as SELECT_ORG_ID is used first.
        assertEquals(100001L, id(open("wtabm_vaapply", null, OperationStatus.ADDNEW, "SELECT_ORG_ID", "100001"), "org"));
        // Without a chosen org, the permitted org 100000 is filled in.
        assertEquals(100000L, id(open("wtabm_vaapply", null, OperationStatus.ADDNEW), "org"));
        // With optype from_ex, the org of the employee's file valid at recorddate is used: 100001
        // here, and 100000 for the other record date.
        assertEquals(100001L, id(open("wtabm_vaapply", null, OperationStatus.ADDNEW, "optype", "from_ex",
            "recorddate", "2026-03-01 09:00:00", "employee", 2001L), "org"));
        FormView fromEx = open("wtabm_vaapply", null, OperationStatus.ADDNEW, "optype", "from_ex",
            "recorddate", "2025-03-01 09:00:00", "employee", 2001L, "opened_form_ex", "false");
        assertEquals(100000L, id(fromEx, "org"));
        // The from_ex open also sets opened_form_ex to "true" when it was passed as "false".
        assertEquals("true", fromEx.getFormShowParameter().getCustomParam("opened_form_ex"));

        // Without the permission record no org is filled in, and for the api and webapi clients
        // none is filled even when one is chosen.
        MemoryStore.delete("perm_userpermission", 1L);
        assertNull(open("wtabm_vaapply", null, OperationStatus.ADDNEW).getModel().getValue("org"));
        for (String client : new String[] {"api", "webapi"}) {
            RequestContext.get().setClient(client);
            assertNull(open("wtabm_vaapply", null, OperationStatus.ADDNEW, "SELECT_ORG_ID", "100001").getModel().getValue("org"));
        }
    }

    @Test
    void bindingRestoresPersonInfoButtonsSummaryAndAuditMode() {
        // With the right flag and a workflow instance, only submit stays visible among these
        // buttons; the summary card is the first form shown and no superior info is cached.
        FormView view = open("wtabm_vaapply", 5002L, OperationStatus.EDIT, "wtcbill_hasright", "1", "wfinstanceid", 9L);
        assertEquals(Boolean.TRUE, visible(view, "bar_submit"));
        assertEquals(Boolean.FALSE, visible(view, "bar_unsubmit"));
        assertEquals(Boolean.FALSE, visible(view, "updatebill"));
        assertEquals(Boolean.FALSE, visible(view, "bar_returnlist"));
        assertEquals(Boolean.FALSE, visible(view, "auditpage"));
        assertEquals("wtbs_billdetailsummaryplugin", view.getShownForms().get(0).get("formId"));
        assertNull(view.getPageCache().get("showSuperInfo"));

        // tempdata on bill 5003 switches it to AUDIT status, and the auditpage and returnlist
        // items get no state.
        FormView auditing = open("wtabm_vaapply", 5003L, OperationStatus.EDIT, "tempdata", "tempdata");
        assertEquals(BillOperationStatus.AUDIT, ((BillShowParameter) auditing.getFormShowParameter()).getBillStatus());
        assertEquals("AUDIT", auditing.snapshot().get("billStatus"));
        assertNull(visible(auditing, "auditpage"));
        assertNull(visible(auditing, "bar_returnlist"));
    }

    @Test
    void newerFileVersionIsOfferedAndAcceptingKeepsTheAttachmentsOnlyForThatChange() {
        FormView view = open("wtabm_vaapply", 5001L, OperationStatus.EDIT);
        // Bill 5001 has a newer version of its file, so a confirmation is shown, and the superior
        // info is cached with the leader's name.
        assertEquals("最新档案版本已发生变更，请确认变更。", lastMessage(view));
        assertTrue(view.getPageCache().get("showSuperInfo").contains("Zhang Boss"));

        // Confirming switches to file 3102 and attfile 3001 and keeps one attachment in the panel.
        view.answerConfirm("confirmUpdate", MessageBoxResult.OK);
        assertEquals(3102L, id(view, "attfilebasef7"));
        assertEquals(3001L, id(view, "attfile"));
        assertEquals(1, ((AttachmentPanel) view.getControl("attachmentpanel")).getAttachmentData().size());
        // beginRequest starts a new request, so the kept attachments apply only to the confirmed
        // change; changing the file again clears them.
        view.beginRequest();
        view.getModel().setValue("attfilebasef7", 3201L);
        assertTrue(((AttachmentPanel) view.getControl("attachmentpanel")).getAttachmentData().isEmpty());

        // Without confirming, changing the file sets attfile to 3002, leaves no attachments and
        // clears the cached superior info.
        FormView other = open("wtabm_vaapply", 5001L, OperationStatus.EDIT);
        other.getModel().setValue("attfilebasef7", 3201L);
        assertEquals(3002L, id(other, "attfile"));
        assertTrue(((AttachmentPanel) other.getControl("attachmentpanel")).getAttachmentData().isEmpty());
        assertNull(other.getPageCache().get("showSuperInfo"));

        FormView returned = open("wtabm_vaapply", 5002L, OperationStatus.EDIT);
        // Changing attfile on bill 5002 keeps status A, and two forms have been shown by then.
        returned.getModel().setValue("attfile", 3001L);
        assertEquals("A", returned.getModel().getValue("billstatus"));
        assertEquals(2, returned.getShownForms().size());
    }

    @Test
    void personLabelsOpenTheFileLookupAndMoreShowsTheLeaders() {
        FormView view = open("wtabm_vaapply", 5001L, OperationStatus.EDIT);
        // The change-person label opens the wtp_attfilebase lookup, and returning a selected row
        // writes that file into the bill.
        view.getControl("lab_changeperson").click();
        ListView lookup = (ListView) view.getTopView();
        assertEquals("wtp_attfilebase", lookup.getBillFormId());
        lookup.select(3201L);
        lookup.returnSelectedRows();
        assertEquals(3201L, id(view, "attfilebasef7"));

        // The cache value is put by hand; "more" wraps it in a JSON array as allInfo and opens
        // wtp_leaderlist modally with its caption.
        view.getPageCache().put("showSuperInfo", "{\"name\":\"Zhang Boss\"}");
        view.getControl("more").click();
        Map<String, Object> shown = view.getShownForms().get(view.getShownForms().size() - 1);
        assertEquals(List.of("wtp_leaderlist", "Modal"), List.of(shown.get("formId"), shown.get("showType").toString()));
        assertEquals("[{\"name\":\"Zhang Boss\"}]", ((Map<?, ?>) shown.get("customParams")).get("allInfo"));
        assertEquals("直接上级", shown.get("caption"));
    }

    @Test
    void itemsOpenedFromTheOtherApplyListNeedTheRight() {
        FormView view = open("wtabm_vaapply", 5002L, OperationStatus.EDIT, "billopenfrom", "1");
        // Opened from the others list, delete needs the right: without it a tip is shown and the
        // record stays in the store.
        view.clickItem("bar_del", "delete");
        assertEquals("您没有“休假申请”的“delete”权限。", lastMessage(view));
        assertTrue(MemoryStore.load("wtabm_vaapply", 5002L) != null);

        // Submit from the same bar is allowed, and the stored bill reaches status B.
        view.clickItem("bar_submit", "submit");
        assertEquals("B", MemoryStore.load("wtabm_vaapply", 5002L).getString("billstatus"));
    }

    @Test
    void operationsCarryTheCallerThenUpdateTheFormAndReturnListOpensTheSelfList() {
        FormView view = open("wtabm_vaapply", 5001L, OperationStatus.EDIT);
        // Submit carries the user id and checkRightAppId as options, then the form turns to VIEW
        // with bill status SUBMIT and the summary card's showMap is refreshed to status B.
        view.invokeOperation("submit");
        assertEquals(List.of(Map.of("key", "submit", "option", Map.of("userId", "1002", "checkRightAppId", "wtabm"))),
            view.snapshot().get("operations"));
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
        assertEquals("SUBMIT", view.snapshot().get("billStatus"));
        assertEquals("B", ((Map<?, ?>) ((Map<?, ?>) view.getShownForms().get(1).get("customParams")).get("showMap")).get("billstatus"));

        FormView change = open("wtabm_vaupdateself", null, OperationStatus.ADDNEW);
        // returnlist on the change form opens the bos_list of wtabm_vaapplyself, with a page id
        // made of this page id and the change form id.
        change.invokeOperation("returnlist");
        Map<String, Object> list = change.getShownForms().get(change.getShownForms().size() - 1);
        assertEquals(List.of("bos_list", "wtabm_vaapplyself", change.getPageId() + "_wtabm_vaupdateself"),
            List.of(list.get("formId"), list.get("billFormId"), list.get("pageId")));
    }

    @Test
    void closingIgnoresApplyDateStatusAndForOwnApplicationsOrgAndFile() {
        // Changes to applydate and org alone are ignored on close, so the bill closes without a
        // prompt.
        FormView view = open("wtabm_vaapply", 5002L, OperationStatus.EDIT);
        view.getModel().setValue("applydate", "2026-12-20");
        view.getModel().setValue("org", 100001L);
        view.close();
        assertTrue(view.isClosed());

        FormView forOthers = open("wtabm_vaapply", 5002L, OperationStatus.EDIT);
        // setDataChanged(false) makes the applytyperadio change the baseline; the later org change
        // then counts and closing asks first.
        forOthers.getModel().setValue("applytyperadio", true);
        forOthers.getModel().setDataChanged(false);
        forOthers.getModel().setValue("org", 100001L);
        forOthers.close();
        assertFalse(forOthers.isClosed());
        // The bill closes after the answer, but the stored record keeps org 100000, so the org
        // change was not saved.
        forOthers.answerConfirm("unsavedchanges", MessageBoxResult.Yes);
        assertTrue(forOthers.isClosed());
        DynamicObject stored = MemoryStore.load("wtabm_vaapply", 5002L);
        assertEquals(100000L, stored.getLong("org"));
    }
}
