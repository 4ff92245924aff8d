/*
 * Tests WTCBaseBillCommon.verifyAttFileExist through the bill wtbs_testbill, whose first plug-in
 * is RecordingParentPlugin; it stores each check result in its verified list. Save, submit and
 * submiteffect run without a person are cancelled with a tip, audit passes unchecked, and save
 * succeeds once a person is chosen.
 */
package kd.wtc.wtbs.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.mvc.FormView;
import kd.bos.orm.MemoryStore;

class WTCBaseBillCommonTest {

    private FormView bill;
    private RecordingParentPlugin plugin;

    @BeforeEach
    void openBill() {
        MemoryStore.clear();
        MemoryStore.load(Map.of("wtp_attfilebase", List.of(Map.of("id", 11L, "name", "Li Si"))));
        bill = FormView.open(FormView.newShowParameter("wtbs_testbill"));
        // The cast assumes the test bill registers RecordingParentPlugin first; otherwise it
        // throws ClassCastException.
        plugin = (RecordingParentPlugin) bill.getPlugins().get(0);
    }

    @Test
    void saveWithoutPersonIsCancelledWithTipAndRunsOncePersonIsChosen() {
        bill.invokeOperation("save");

        assertEquals(List.of("save"), bill.getCancelledOperations());
        assertEquals("请先选择人员。", bill.getMessages().get(0).get("text"));
        // One false result is recorded for the one check that was run.
        assertEquals(List.of(false), plugin.verified);

        // Choosing file 11 as the person makes the next save pass the check and reach the store.
        bill.getModel().setValue("attfile", 11L);
        assertTrue(bill.invokeOperation("save").isSuccess());
        assertNotNull(MemoryStore.load("wtbs_testbill", bill.getModel().getDataEntity().getPkValue()));
    }

    @Test
    void submitStylesAreCheckedButOtherOperationsPass() {
        bill.invokeOperation("submit");
        bill.invokeOperation("submiteffect");
        bill.invokeOperation("audit");

        assertEquals(List.of("submit", "submiteffect"), bill.getCancelledOperations());
        // Audit records true without a person being chosen, so the check rejects only the submit
        // styles and save.
        assertEquals(List.of(false, false, true), plugin.verified);
    }
}
