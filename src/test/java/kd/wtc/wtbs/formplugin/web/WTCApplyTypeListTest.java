/*
 * Tests the bill lists for others and for oneself. Each test opens bos_org as a home page and
 * shows the list from it, so forms stack up and getTopView returns the one opened last. The tests
 * check the org filter and the rows shown, and which form and custom params a row or a new bill
 * opens with. They also check the operation options, the attfile filter lookup, the hyperlinks
 * that need a parent page, the messages for users without an employee or a file, and the rows
 * listed inside the workflow batch page.
 */
package kd.wtc.wtbs.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.MemoryStore;
import kd.wtc.wtbs.formplugin.TestData;

/** The lists of bills for others (wtabm_vaapply) and for oneself (wtabm_vaapplyself). */
class WTCApplyTypeListTest {

    /**
     * The parent page of each list; the last test replaces it with the workflow batch page to show
     * that the hosting page changes which rows are listed.
     */
    private FormView home;

    @BeforeEach
    void loadData() {
        TestData.load("applybill");
        home = FormView.open(FormView.newShowParameter("bos_org"));
    }

    private ListView list(String billFormId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        // Showing the list from home gives it a parent page, which the batchbillno hyperlink
        // depends on.
        home.showForm(parameter);
        return (ListView) home.getTopView();
    }

    private static List<Object> ids(Object rows) {
        return List.of(((List<?>) rows).stream().map(row -> ((Map<?, ?>) row).get("id")).toArray());
    }

    private static Map<?, ?> params(FormView view) {
        return view.getFormShowParameter().getCustomParams();
    }

    @Test
    void othersListFiltersItsRowsAndOpensBillsMarkedAsFromItAndListsTheNewOnes() {
        ListView list = list("wtabm_vaapply");
        // Wrapping in Map.of compares only the org entry of the filter columns, which is preset to
        // org 100001.
        assertEquals(Map.of("org", 100001L), Map.of("org", ((Map<?, ?>) list.snapshot().get("filterColumns")).get("org")));
        assertEquals(List.of(6001L, 6003L), ids(list.snapshot().get("rows")));

        list.openRow(6001L);
        // billopenfrom "1" marks a bill opened from the others list, and employee_cache carries
        // that bill's employee.
        assertEquals(List.of("1", 2001L), List.of(params(list.getTopView()).get("billopenfrom"), params(list.getTopView()).get("employee_cache")));
        list.getTopView().close();
        // Bill 6003 opens in the wtabm_vaupdate form rather than the bill form, with the same pk.
        list.openRow(6003L);
        assertEquals(List.of("wtabm_vaupdate", 6003L), List.of(list.getTopView().getFormShowParameter().getFormId(),
            list.getTopView().getModel().getDataEntity().getPkValue()));
        // Each opened bill is closed so that getTopView returns the list again before the next
        // step.
        list.getTopView().close();

        // A new bill from this list gets billopenfrom "1", applytyperadio "1" and employee 2001,
        // and its submit button is visible.
        list.clickItem("tblnew", "new");
        assertEquals(List.of("1", "1", 2001L), List.of(params(list.getTopView()).get("billopenfrom"),
            params(list.getTopView()).get("applytyperadio"), params(list.getTopView()).get("employee")));
        assertEquals(Boolean.TRUE, list.getTopView().getControlState("bar_submit").get("visible"));
        list.getTopView().invokeOperation("save");
        list.getTopView().close();
        list.refresh();
        // After the new bill is saved and the list refreshed, three rows are listed: the new one
        // plus 6001 and 6003.
        assertEquals(3, ids(list.snapshot().get("rows")).size());

        list.select(6003L);
        list.invokeOperation("submit");
        // The submit run from the list carries the BILL_LIST_OP option, and row 1 (bill 6003) then
        // shows status B.
        assertEquals(Map.of("BILL_LIST_OP", "BILL_LIST_OP_TRUE"), ((List<Map<?, ?>>) list.snapshot().get("operations")).get(1).get("option"));
        assertEquals("B", ((Map<?, ?>) ((List<?>) list.snapshot().get("rows")).get(1)).get("billstatus"));
    }

    @Test
    void othersListLooksUpOnlyFilesOfOpenableBillsAndOpensTheBatchBillFromItsParentPage() {
        ListView list = list("wtabm_vaapply");
        // The attfile filter lookup lists only files of bills this user can open, here 3002 and
        // 3004.
        list.openFilterF7("attfile.id");
        assertEquals(List.of(3002L, 3004L), ids(list.getTopView().snapshot().get("rows")));
        list.getTopView().close();

        ListShowParameter first = new ListShowParameter();
        first.setBillFormId("wtabm_vaapply");
        // A list opened directly has no parent page, so clicking batchbillno shows no form.
        ListView firstForm = (ListView) FormView.open(first);
        firstForm.clickHyperLink("batchbillno", 0);
        assertEquals(List.of(), firstForm.getShownForms());

        // The list shown from home opens batch bill 7001 from the same link.
        list.clickHyperLink("batchbillno", 0);
        assertEquals(List.of("wtabm_batchvaapply", 7001L), List.of(list.getTopView().getEntityId(),
            list.getTopView().getModel().getDataEntity().getPkValue()));
        list.getTopView().close();
        // The billstatus link on row 1 shows a form whose params name wtabm_vaupdate and pk 6003;
        // it is the third form shown, after the filter lookup and the batch bill.
        list.clickHyperLink("billstatus", 1);
        assertEquals(Map.of("formId", "wtabm_vaupdate", "pkId", 6003L), list.getShownForms().get(2).get("customParams"));
    }

    @Test
    void selfListShowsOwnBillsAndOpensNewOnesWithTheNewestFileThatItListsOnceSaved() {
        ListView list = list("wtabm_vaapplyself");
        // The self list shows only the user's bill 8001 and has no org filter.
        assertEquals(List.of(8001L), ids(list.snapshot().get("rows")));
        assertNull(((Map<?, ?>) list.snapshot().get("filterColumns")).get("org"));

        // After singletype is clicked, the new bill gets billopenfrom "0", the newest file 3301
        // with attfile 3003, the user's file ids as idList and billtype true.
        list.clickItem("singletype", null);
        list.clickItem("tblnew", "new");
        FormView bill = list.getTopView();
        assertEquals(List.of("0", 3301L, 3003L, List.of(3102L, 3301L), true), List.of(params(bill).get("billopenfrom"),
            params(bill).get("attfilebasef7"), params(bill).get("attfile"), params(bill).get("idList"), params(bill).get("billtype")));
        bill.invokeOperation("save");
        bill.close();
        list.refresh();
        // Saving adds the new bill, so two rows are listed after refresh.
        assertEquals(2, ids(list.snapshot().get("rows")).size());

        list.select(8001L);
        // viewflowchart is cancelled on the list; a form naming wtabm_vaupdateself with pk 8001 is
        // shown, and the operation option carries the current user id "1001" as text.
        list.invokeOperation("viewflowchart");
        assertEquals(List.of("viewflowchart"), list.getCancelledOperations());
        assertEquals(Map.of("formId", "wtabm_vaupdateself", "pkId", 8001L), list.getShownForms().get(1).get("customParams"));
        assertEquals("1001", ((Map<?, ?>) ((List<Map<?, ?>>) list.snapshot().get("operations")).get(1).get("option")).get("userId"));
    }

    @Test
    void selfListWithoutEmployeeOrFilesShowsWhyAndInsideTheWorkflowBatchPageListsAll() {
        // Deleting file 3201 leaves user 1002 without a file, so new shows the tip and opens
        // nothing: the list stays the top view.
        MemoryStore.delete("wtp_attfilebase", 3201L);
        RequestContext.get().setCurrUserId(1002L);
        ListView noFile = list("wtabm_vaapplyself");
        noFile.clickItem("tblnew", "new");
        assertEquals("您未创建考勤档案，请先创建考勤档案。", noFile.getMessages().get(0).get("text"));
        assertEquals(noFile, noFile.getTopView());

        // User 1009 has no employee: no rows are listed and, even after a refresh, exactly one
        // message is shown.
        RequestContext.get().setCurrUserId(1009L);
        ListView stranger = list("wtabm_vaapplyself");
        stranger.refresh();
        assertEquals(List.of(), ids(stranger.snapshot().get("rows")));
        assertEquals(1, stranger.getMessages().size());

        // Shown from the workflow batch page, the self list lists every bill, including 8002,
        // which is not the current user's own bill.
        home = FormView.open(FormView.newShowParameter("wf_batchtask_handle"));
        ListShowParameter inBatch = new ListShowParameter();
        inBatch.setBillFormId("wtabm_vaapplyself");
        home.showForm(inBatch);
        assertEquals(List.of(8001L, 8002L), ids(home.getTopView().snapshot().get("rows")));
    }
}
