/*
 * Covers the batch leave bill and its change form over the batchbill data. A new batch bill fixes
 * its custom parameters and defaults its admin org, and an existing bill offers the change button.
 * The change operation opens a change form whose data, entries, subentries and attachments are
 * copied from the parent, with links back to it. Further tests show the refusals for a bill that
 * already has a change, an invalidated change bill, unsubmitting an unsaved bill and a second
 * change saved for the same parent.
 */
package kd.wtc.wtbs.formplugin.web.batchbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.formplugin.TestData;

/** The batch leave bill (wtabm_batchvaapply) and its change form (wtabm_batchvaupdate). */
class BatchBillTplEditTest {

    @BeforeEach
    void loadData() {
        TestData.load("batchbill");
    }

    static FormView open(String formId, Long pkId) {
        BillShowParameter parameter = (BillShowParameter) FormView.newShowParameter(formId);
        parameter.setPkId(pkId);
        // A null id means a new bill, so the form status and bill status are both add-new;
        // otherwise both are edit, with the bill status found by the same enum name.
        OperationStatus status = pkId == null ? OperationStatus.ADDNEW : OperationStatus.EDIT;
        parameter.setStatus(status);
        parameter.setBillStatus(BillOperationStatus.valueOf(status.name()));
        return FormView.open(parameter);
    }

    private static Object lastMessage(FormView view) {
        return view.getMessages().get(view.getMessages().size() - 1).get("text");
    }

    @Test
    void newBatchBillFixesItsParametersAndTakesTheAdminOrgOfTheNewestFile() {
        FormView view = open("wtabm_batchvaapply", null);
        // The custom parameters must equal exactly these three entries, so any extra entry fails
        // the check.
        assertEquals(Map.of("customHREntityNumber", "wtabm_batchvaapply", "customHRPermItemId", "47150e89000000ac",
            "custom_parent_f7_prop", "adminorg"), view.getFormShowParameter().getCustomParams());
        // The admin org default comes from the newest file in the loaded data and is set without
        // marking the data changed.
        assertEquals(100001L, view.getModel().getDataEntity().getLong("adminorg"));
        assertFalse((Boolean) view.snapshot().get("dataChanged"));
        assertEquals(Boolean.FALSE, view.getControlState("bar_change").get("visible"));
        // The change bar is hidden on a new bill and shown once the bill has an id.
        assertEquals(Boolean.TRUE, open("wtabm_batchvaapply", 7001L).getControlState("bar_change").get("visible"));
    }

    @Test
    void changeOpensANewChangeBillCopiedFromItsParentWithItsAttachments() {
        FormView bill = open("wtabm_batchvaapply", 7001L);
        bill.invokeOperation("change");
        FormView change = bill.getTopView();
        DynamicObject data = change.getModel().getDataEntity();

        assertEquals("wtabm_batchvaupdate", change.getFormShowParameter().getFormId());
        // The copy points back to 7001, is flagged as a change bill and as the latest bill, starts
        // in status A with the parent's creator, and has no bill number of its own.
        assertEquals(List.of(7001L, true, true, "A", 1001L), List.of(data.getLong("parent"), data.getBoolean("ischangebill"),
            data.getBoolean("islatestbill"), data.getString("billstatus"), data.getLong("creator")));
        assertNull(data.get("billno"));
        DynamicObject row = data.getDynamicObjectCollection("entryentity").get(0);
        // Each entry keeps a link to its source entry and each subentry to its source subentry id,
        // so the change can be matched row by row.
        assertEquals(List.of(71L, true, "family"), List.of(row.getLong("entryparent"), row.getBoolean("entryischangebill"), row.getString("reason")));
        assertEquals(List.of(711L, 712L), List.of(row.getDynamicObjectCollection("subentryentity").get(0).getLong("entryparentid"),
            row.getDynamicObjectCollection("subentryentity").get(1).getLong("entryparentid")));
        // The copy loads without marking the form dirty, and both the parent id and the original
        // id are cached as strings.
        assertFalse((Boolean) change.snapshot().get("dataChanged"));
        assertEquals(List.of("7001", "7001"), List.of(change.getPageCache().get("parent"), change.getPageCache().get("originalid")));
        // Attachments are copied under the change form's type and the new bill's id, so the store
        // now holds two attachment rows, the original and its copy.
        List<DynamicObject> copied = MemoryStore.query("bos_attachment", new QFilter("finterid", "=", data.getPkValue()));
        assertEquals(List.of("wtabm_batchvaupdate", "plan.pdf"), List.of(copied.get(0).getString("fbilltype"), copied.get(0).getString("fattachmentname")));
        assertEquals(2, MemoryStore.query("bos_attachment").size());
    }

    @Test
    void repeatedOrInvalidatedChangesAndUnsavedUnsubmitsAreRefused() {
        // Bill 7005 already has a change bill, so a second change is refused with a message.
        FormView changed = open("wtabm_batchvaapply", 7005L);
        changed.invokeOperation("change");
        assertEquals("该批量休假申请已存在变更单，不能重复变更。", lastMessage(changed));

        // Change bill 7002 is invalidated and cannot be changed, though its parent and original
        // ids are still cached as 7005.
        FormView invalidated = open("wtabm_batchvaupdate", 7002L);
        invalidated.invokeOperation("change");
        assertEquals("该单据已失效，不能变更。", lastMessage(invalidated));
        assertEquals(List.of("7005", "7005"), List.of(invalidated.getPageCache().get("parent"), invalidated.getPageCache().get("originalid")));

        FormView fresh = open("wtabm_batchvaapply", null);
        // Unsubmit on a bill that was never saved is refused with a prompt to save first.
        fresh.invokeOperation("unsubmit");
        assertEquals("请先保存单据。", lastMessage(fresh));

        // A second change form opened for parent 7005 with no id has its save cancelled, and
        // nothing is stored under its new id.
        BillShowParameter second = (BillShowParameter) FormView.newShowParameter("wtabm_batchvaupdate");
        second.setCustomParam("parent", "7005");
        FormView secondChange = FormView.open(second);
        secondChange.invokeOperation("save");
        assertEquals(List.of("save"), secondChange.getCancelledOperations());
        assertNull(MemoryStore.load("wtabm_batchvaapply", secondChange.getModel().getDataEntity().getPkValue()));
    }
}
