/*
 * Drives the wtabm_batchvaapply list over the "batchbill" test data. It checks the row order and
 * history links, the rules of the change, submit, flow chart and history operations, and how
 * change bills are sent to the wtabm_batchvaupdate form. Before each test the data is reloaded and
 * a fresh list is stored in the shared field. Two helpers read one column of the list snapshot and
 * the text of the newest message. The last test also opens lists on the change forms, to check
 * that they find their bills through the apply entity.
 */
package kd.wtc.wtbs.formplugin.web.batchbill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.MemoryStore;
import kd.wtc.wtbs.formplugin.TestData;

class BatchBillTplListTest {

    /**
     * Reassigned before each test, so selections and messages from one test do not reach the next;
     * the last test also replaces it with lists on other forms.
     */
    private ListView list;

    @BeforeEach
    void openList() {
        // The data must be loaded before the list opens, and the row ids asserted below come from
        // this set.
        TestData.load("batchbill");
        list = open("wtabm_batchvaapply");
    }

    private static ListView open(String billFormId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        return (ListView) FormView.open(parameter);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> rows(ListView view, String key) {
        // Picks one column from each snapshot row, in display order, so a whole column can be
        // compared with List.of; List.of rejects null elements, so a null cell would throw here.
        return List.of(((List<Map<String, Object>>) view.snapshot().get("rows")).stream().map(row -> row.get(key)).toArray());
    }

    private Object lastMessage() {
        // With no messages, size() - 1 is -1 and get throws, so each call must follow an operation
        // that posted a message.
        return list.getMessages().get(list.getMessages().size() - 1).get("text");
    }

    @Test
    void listsTheLatestBillsNewestFirstWithHistoryOnChangeRowsAndOpensChangeBillsOnTheirForm() {
        assertEquals(List.of(7004L, 7002L, 7003L, 7001L), rows(list, "id"));
        // Only the first two rows, 7004 and 7002, carry the openchangehis link, as a one-element
        // list; the other rows get an empty list.
        assertEquals(List.of(List.of("openchangehis"), List.of("openchangehis"), List.of(), List.of()), rows(list, "openchangehis"));

        // 7002 opens on the change form in view status, not on the apply form the list was opened
        // for.
        list.openRow(7002L);
        assertEquals(List.of("wtabm_batchvaupdate", OperationStatus.VIEW), List.of(list.getTopView().getFormShowParameter().getFormId(),
            list.getTopView().getFormShowParameter().getStatus()));
    }

    @Test
    void changeNeedsExactlyOneAuditedValidBillAndThenOpensItsChangeBill() {
        // Each select replaces the selection, so the rules fail one at a time: two rows fail the
        // count, 7003 fails the audit check, 7002 fails as no longer valid, and only 7001 opens a
        // change bill.
        list.select(7001L, 7003L);
        list.invokeOperation("change");
        assertEquals("请选择一张单据进行变更。", lastMessage());
        list.select(7003L);
        list.invokeOperation("change");
        assertEquals("只有审核通过的单据才能变更。", lastMessage());
        list.select(7002L);
        list.invokeOperation("change");
        assertEquals("该单据已失效，不能变更。", lastMessage());

        list.select(7001L);
        list.invokeOperation("change");
        // The new change bill gets the source id as a string in its parent parameter.
        assertEquals("7001", list.getTopView().getFormShowParameter().getCustomParam("parent"));
    }

    @Test
    void submitFlowChartAndHistoryRouteChangeBillsToTheChangeForm() {
        // Mixing an apply bill (7001) with a change bill (7004) blocks submit, and the flow chart
        // then rejects the two selected rows.
        list.select(7001L, 7004L);
        list.invokeOperation("submit");
        assertEquals("批量休假单据与其变更单不能同时提交，请分别提交。", lastMessage());
        list.invokeOperation("viewflowchart");
        assertEquals("请选择一行数据，您当前选择了2行。", lastMessage());

        list.select(7004L);
        list.invokeOperation("submit");
        list.invokeOperation("viewflowchart");
        // With only 7004 selected, both submit and the flow chart are recorded against the change
        // entity.
        assertEquals(List.of("wtabm_batchvaupdate", "wtabm_batchvaupdate"), List.of(((List<Map<?, ?>>) list.snapshot().get("operations"))
            .stream().map(operation -> operation.get("entityId")).toArray()));
        // The status hyperlink on row 0 passes the change form through its formId parameter.
        list.clickHyperLink("billstatus", 0);
        assertEquals("wtabm_batchvaupdate", ((Map<?, ?>) list.getShownForms().get(0).get("customParams")).get("formId"));

        // 7004 is still selected, so the history list opens on the change form and lists 7001
        // before 7004.
        list.invokeOperation("openchangehis");
        ListView history = (ListView) list.getTopView();
        assertEquals("wtabm_batchvaupdate", history.getBillFormId());
        assertEquals(List.of(7001L, 7004L), rows(history, "id"));

        // From a list opened directly on the change form, history for 7002 lists 7005 and then
        // 7002.
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtabm_batchvaupdate");
        ListView changes = (ListView) FormView.open(parameter);
        changes.select(7002L);
        changes.invokeOperation("openchangehis");
        assertEquals(List.of(7005L, 7002L), rows((ListView) changes.getTopView(), "id"));
    }

    @Test
    void theChangeListFindsItsBillsThroughTheApplyEntity() {
        // Same checks on the change form's own list: change still rejects the no-longer-valid
        // 7002.
        list = open("wtabm_batchvaupdate");
        list.select(7002L);
        list.invokeOperation("change");
        assertEquals("该单据已失效，不能变更。", lastMessage());
        list.select(7001L, 7004L);
        list.invokeOperation("submit");
        // Here the mixed selection cancels the operation instead of posting a message, and the
        // list still holds the change cancelled earlier, so both appear in order.
        assertEquals(List.of("change", "submit"), list.getCancelledOperations());
        list.select(7004L);
        list.invokeOperation("submit");
        // A single change bill submits without leaving a recorded operation in the snapshot.
        assertEquals(List.of(), list.snapshot().get("operations"));

        list.openRow(7002L);
        assertEquals(OperationStatus.VIEW, list.getTopView().getFormShowParameter().getStatus());

        // Puts a change bill into a second apply entity; the list on wtom_batchotupdate then opens
        // that row on its own form.
        MemoryStore.load(Map.of("wtom_batchotapply", List.of(Map.of("id", 8002L, "ischangebill", true, "creator", 1001L))));
        list = open("wtom_batchotupdate");
        list.openRow(8002L);
        assertEquals("wtom_batchotupdate", list.getTopView().getFormShowParameter().getFormId());
    }
}
