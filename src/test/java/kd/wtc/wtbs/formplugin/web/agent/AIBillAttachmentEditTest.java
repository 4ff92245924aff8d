/*
 * Exercises AI recognition of the attachments of a self-service leave bill loaded from the aibill
 * data. An upload starts recognition on a background pool, which writes a row keyed by the file's
 * uid into the stored bill's aifileentity. The open bill copies stored results into its own model,
 * and shows one result panel per uid, only when its progress bar ticks. A page-cache flag marks a
 * running task, and uploads made while it is set are held for later ticks. Saving drops duplicate
 * rows, and closing the bill recognizes a file whose stored result is absent.
 */
package kd.wtc.wtbs.formplugin.web.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.ProgressBar;
import kd.bos.mvc.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.threads.ThreadPools;
import kd.wtc.wtbs.formplugin.TestData;

/** AI recognition of the attachments of a self-service leave bill. */
class AIBillAttachmentEditTest {

    /**
     * Proof text whose name and date lines are checked against the bill during recognition.
     */
    private static final String PROOF = "诊断证明\n姓名：Li Si\n日期：2026-12-01";

    @BeforeEach
    void loadData() {
        TestData.load("aibill");
    }

    private static FormView bill(long pkId, Map<String, Object> params) {
        BillShowParameter parameter = (BillShowParameter) FormView.newShowParameter("wtabm_vaapplyself");
        parameter.setPkId(pkId);
        parameter.setStatus(OperationStatus.EDIT);
        parameter.setCustomParams(params);
        return FormView.open(parameter);
    }

    private static void upload(FormView bill, String name, String text) {
        ((AttachmentPanel) bill.getControl("attachmentpanel")).upload(List.of(Map.of("name", name, "text", text)));
    }

    private static void tick(FormView bill) {
        ((ProgressBar) bill.getControl("aifileprogress")).tick();
    }

    /**
     * Finds the uid the attachment panel gave the named upload, and throws if no such file is
     * listed.
     */
    private static String uid(FormView bill, String name) {
        return (String) ((AttachmentPanel) bill.getControl("attachmentpanel")).getAttachmentData().stream()
            .filter(file -> name.equals(file.get("name"))).findFirst().orElseThrow().get("uid");
    }

    /**
     * Reads uids straight from the stored bill, bypassing the open model, to see what background
     * recognition wrote.
     */
    private static List<String> storedUids(long pkId) {
        return MemoryStore.load("wtabm_vaapplyself", pkId).getDynamicObjectCollection("aifileentity").stream()
            .map(row -> row.getString("fileuid")).collect(Collectors.toList());
    }

    private static Object text(FormView panel, String label) {
        return panel.getControlState(label).get("text");
    }

    @Test
    void anUploadIsRecognizedInTheBackgroundAndShownAtTheNextTick() {
        FormView bill = bill(8001L, Map.of());
        upload(bill, "proof.txt", PROOF);
        // The upload posts a waiting notice at once, before recognition finishes.
        assertEquals("AI进行智能识别中，请稍等。", bill.getMessages().get(0).get("text"));
        // After the pool is idle the result exists only in the store, and the model's entry stays
        // empty until the next tick.
        ThreadPools.awaitIdle();
        String proof = uid(bill, "proof.txt");
        assertEquals(List.of(proof), storedUids(8001L));
        assertEquals(0, bill.getModel().getDataEntity().getDynamicObjectCollection("aifileentity").size());

        // A tick pulls the stored row into the model, shows a panel in the container keyed by the
        // uid, and stops the progress bar.
        tick(bill);
        DynamicObject row = bill.getModel().getDataEntity().getDynamicObjectCollection("aifileentity").get(0);
        assertEquals(List.of(proof, true), List.of(row.getString("fileuid"), row.getBoolean("status")));
        FormView panel = bill.getShownIn(proof);
        assertEquals(List.of("proof.txt", PROOF, false), List.of(text(panel, "filename"), text(panel, "content"),
            panel.getControlState("errorflex").get("visible")));
        assertEquals(false, bill.getControlState("aifileprogress").get("running"));
    }

    @Test
    void anUploadDuringARunWaitsForItAndFilesThatDoNotMatchOrCannotBeReadSayWhy() {
        FormView bill = bill(8001L, Map.of());
        upload(bill, "note.txt", "请假说明");
        ThreadPools.awaitIdle();
        // Setting the running flag by hand holds back the second upload, so only the first file
        // has a stored result after the pool goes idle.
        bill.getPageCache().put("WTC_AIBillAttachmentRecognize-task_running", "true");
        upload(bill, "blank.txt", " ");
        ThreadPools.awaitIdle();
        assertEquals(1, storedUids(8001L).size());

        tick(bill);
        tick(bill);
        // After two ticks the held file has been recognized too.
        assertEquals(2, storedUids(8001L).size());
        FormView note = bill.getShownIn(uid(bill, "note.txt"));
        // A file whose text lacks the bill's name and date gets one line per missing item under a
        // check-reminder heading, and a blank file gets an unreadable-content error with its
        // result area hidden.
        assertEquals(List.of("附件中未找到姓名：Li Si。\n附件中未找到申请日期：2026-12-01。", "检查提醒"), List.of(text(note, "errormsg"), text(note, "warninfo")));
        FormView blank = bill.getShownIn(uid(bill, "blank.txt"));
        assertEquals(List.of("附件内容无法识别。", false), List.of(text(blank, "errormsg"), blank.getControlState("resultflex").get("visible")));
    }

    @Test
    void storedResultsShowUnderTheSwitchOfTheBillsOrigin() {
        FormView bill = bill(8003L, Map.of());
        // Stored results of bill 8003 show without any upload, and without a workflow instance the
        // container's visibility is left unset.
        assertEquals("scan.png", text(bill.getShownIn("rc-b"), "filename"));
        assertNull(bill.getControlState("aifileflex").get("visible"));

        // Opened from a workflow instance under the loaded parameters, the bill hides the
        // container and builds no panel.
        FormView fromWorkflow = bill(8003L, Map.of("wfinstanceid", 1L));
        assertEquals(List.of(false, false), List.of(fromWorkflow.getControlState("aifileflex").get("visible"),
            fromWorkflow.getShownIn("rc-b") != null));
        // Replacing parameter record 1 with one whose aiaudit is true lets the workflow-opened
        // bill show its panel for rc-a, with no warning heading.
        MemoryStore.load(Map.of("wtbs_billsysparam", List.of(Map.of("id", 2L, "aiaudit", true))));
        MemoryStore.delete("wtbs_billsysparam", 1L);
        assertNull(text(bill(8003L, Map.of("wfinstanceid", 1L)).getShownIn("rc-a"), "warninfo"));
    }

    @Test
    void removingAFileDropsItsResultSavingDropsDuplicatesAndClosingRecognizesTheRest() {
        FormView bill = bill(8003L, Map.of());
        ((AttachmentPanel) bill.getControl("attachmentpanel")).removeAttachment("rc-b");
        // Removing rc-b deletes its stored result and panel, while rc-a stays stored twice until
        // save drops the duplicate.
        assertEquals(List.of("rc-a", "rc-a"), storedUids(8003L));
        assertNull(bill.getShownIn("rc-b"));
        bill.invokeOperation("save");
        assertEquals(List.of("rc-a"), storedUids(8003L));

        // This bill's stored results are cleared after upload, so closing the form recognizes the
        // file again and stores its uid once more.
        FormView other = bill(8001L, Map.of());
        upload(other, "proof.txt", PROOF);
        ThreadPools.awaitIdle();
        DynamicObject stored = MemoryStore.load("wtabm_vaapplyself", 8001L);
        stored.getDynamicObjectCollection("aifileentity").clear();
        MemoryStore.save("wtabm_vaapplyself", stored);
        other.close();
        ThreadPools.awaitIdle();
        assertEquals(List.of(uid(other, "proof.txt")), storedUids(8001L));
    }
}
