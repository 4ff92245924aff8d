/*
 * Tests opening the apply bills for oneself and for others. The "applybill" fixture is reloaded
 * before each test, and open picks ADDNEW when no pk is given and EDIT otherwise, mirrors that as
 * the bill status and passes custom params. The assertions read which attendance-file ids the bill
 * starts with, what the file lookup lists, label and field states, tip messages and lock records
 * in bos_datamutex. Several tests change the current user or delete fixture records, which is why
 * the fixture is reloaded each time.
 */
package kd.wtc.wtbs.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.mvc.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.formplugin.TestData;

/** Application bills for oneself (wtabm_vaapplyself) and for others (wtabm_vaapply). */
class WTCApplyTypeEditTest {

    @BeforeEach
    void loadData() {
        // Reloading restores the records that a test deleted, so every test starts from the same
        // files, bills and rules.
        TestData.load("applybill");
    }

    static FormView open(String formId, Long pkId, Map<String, Object> params) {
        BillShowParameter parameter = (BillShowParameter) FormView.newShowParameter(formId);
        parameter.setPkId(pkId);
        OperationStatus status = pkId == null ? OperationStatus.ADDNEW : OperationStatus.EDIT;
        parameter.setStatus(status);
        // BillOperationStatus.valueOf works only because ADDNEW and EDIT exist under the same
        // names in both enums; any other name would throw IllegalArgumentException.
        parameter.setBillStatus(BillOperationStatus.valueOf(status.name()));
        parameter.setCustomParams(params);
        return FormView.open(parameter);
    }

    static long id(FormView view, String key) {
        return view.getModel().getDataEntity().getLong(key);
    }

    private static List<Object> lookupRows(FormView view) {
        // Clicking the field opens its lookup list as the top view, whose snapshot rows are
        // reduced to their ids in row order.
        view.getControl("attfilebasef7").click();
        return List.of(((List<?>) view.getTopView().snapshot().get("rows")).stream().map(row -> ((Map<?, ?>) row).get("id")).toArray());
    }

    @Test
    void newSelfBillStartsWithTheUsersNewestUsableFileAndItsLookupListsOnlyTheirFiles() {
        FormView view = open("wtabm_vaapplyself", null, Map.of());
        // With no params, the employee and the files are taken from the current user's fixture
        // data.
        assertEquals(2001L, id(view, "employee"));
        assertEquals(3301L, id(view, "attfilebasef7"));
        assertEquals(3003L, id(view, "attfile"));
        assertEquals(List.of(3101L, 3102L, 3301L), lookupRows(view));
        assertEquals(Boolean.TRUE, view.getTopView().getFormShowParameter().getCustomParam("ignoreorgcontrol"));
    }

    @Test
    void recordDateOtherEmployeeOrPassedFilesDecideTheStartAndNoEmployeeGetsATip() {
        // A recorddate picks the file valid at that time (3101) instead of the newest one (3301).
        assertEquals(3101L, id(open("wtabm_vaapplyself", null, Map.of("recorddate", "2025-06-01 09:00:00")), "attfilebasef7"));
        // With optype from_ex, the passed employee 2004 decides the file instead of the current
        // user.
        assertEquals(3201L, id(open("wtabm_vaapplyself", null, Map.of("optype", "from_ex", "employee", 2004L)), "attfilebasef7"));
        // Passed file ids take precedence over the defaults, and an idList with more than one id
        // makes the change-person label visible.
        FormView passed = open("wtabm_vaapplyself", null, Map.of("employee", 2001L, "applytyperadio", "0",
            "attfile", 3001L, "attfilebasef7", 3102L, "idList", List.of(3102L, 3301L)));
        assertEquals(3102L, id(passed, "attfilebasef7"));
        assertEquals(Boolean.TRUE, passed.getControlState("lab_changeperson").get("visible"));

        // User 1009 has no employee in the fixture, so no file is filled and the first message is
        // the tip asking to create an attendance file.
        RequestContext.get().setCurrUserId(1009L);
        FormView stranger = open("wtabm_vaapplyself", null, Map.of());
        assertNull(stranger.getModel().getValue("attfilebasef7"));
        assertEquals("您未创建考勤档案，请先创建考勤档案。", stranger.getMessages().get(0).get("text"));
    }

    @Test
    void storedSelfBillShowsTheChangeLabelForSeveralFilesLocksItAndReleasesOnClose() {
        // Opening stored bill 8001 for edit writes one lock row keyed by entity and pkid, and
        // closing the view removes it again.
        FormView view = open("wtabm_vaapplyself", 8001L, Map.of());
        assertEquals(Boolean.TRUE, view.getControlState("lab_changeperson").get("visible"));
        QFilter lock = new QFilter("entity", "=", "wtabm_vaapplyself").and("pkid", "=", 8001L);
        assertEquals(1, MemoryStore.query("bos_datamutex", lock).size());
        view.close();
        assertEquals(0, MemoryStore.query("bos_datamutex", lock).size());

        // Inside a workflow (wfinstanceid given), the change-person label stays hidden even for
        // the same bill.
        FormView workflow = open("wtabm_vaapplyself", 8001L, Map.of("wfinstanceid", 1L));
        assertEquals(Boolean.FALSE, workflow.getControlState("lab_changeperson").get("visible"));
    }

    @Test
    void billForOthersPreselectsTheFileLocksItInWorkflowAndKeepsOwnFilesOutWhenTheRuleSaysSo() {
        // The employee arrives as the text "2004" and still resolves; inside the workflow the file
        // field is disabled, the label is hidden and the lookup lists only the preselected file.
        FormView byDate = open("wtabm_vaapply", null, Map.of("optype", "from_ex", "employee", "2004",
            "recorddate", "2026-03-01 09:00:00", "wfinstanceid", 1L));
        assertEquals(3201L, id(byDate, "attfilebasef7"));
        assertEquals(Boolean.FALSE, byDate.getControlState("attfilebasef7").get("enabled"));
        assertEquals(Boolean.FALSE, byDate.getControlState("lab_changeperson").get("visible"));
        assertEquals(List.of(3201L), lookupRows(byDate));

        // Deleting business rule record 1 lifts the narrowing: the same start file is chosen, but
        // the lookup lists five files and is a ListView.
        MemoryStore.delete("wtbs_billbizrule", 1L);
        FormView top = open("wtabm_vaapply", null, Map.of("optype", "from_ex", "employee", 2004L));
        assertEquals(3201L, id(top, "attfilebasef7"));
        assertEquals(5, lookupRows(top).size());
        assertEquals(ListView.class, top.getTopView().getClass());
    }

    @Test
    void aBillLockedByAnotherUserOpensReadOnly() {
        // Bill 6003 is locked by another user in the fixture, so it opens in VIEW status with a
        // tip naming that user.
        FormView view = open("wtabm_vaapply", 6003L, Map.of());
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
        assertEquals("other user正在编辑该单据，单据以查看方式打开。", view.getMessages().get(0).get("text"));
    }
}
