/*
 * Tests the calculation task detail page and the task result card, both fed by custom params. Task
 * 5 of category tie is loaded before each test. The detail page takes its caption from a given
 * caption or from the task version, fills its fields from the task, and shows flexpanelap1 when
 * the task is found or flexpanelap2 otherwise. The result card shows file counts and returns the
 * task id from view detail.
 */
package kd.wtc.wtbs.formplugin.web.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.orm.MemoryStore;

class CalTaskEditTest {

    @BeforeEach
    void loadTask() {
        MemoryStore.clear();
        MemoryStore.load(Map.of("wtbs_caltask", List.of(Map.of("id", 5L, "category", "tie", "version", "TIE-001",
            "source", "manual", "taskstatus", "failed", "succeedattperson", 8,
            "totalattfile", 12, "runattfile", 11, "succeedattfile", 9, "failedattfile", 2))));
    }

    private static FormView open(String formId, Map<String, Object> params) {
        FormShowParameter parameter = FormView.newShowParameter(formId);
        parameter.setCustomParams(params);
        return FormView.open(parameter);
    }

    @Test
    void taskDetailTakesItsCaptionAndFieldsFromTheTask() {
        // The task id is a string here and a Long in the other tests.
        FormView view = open("wtbs_caltaskedit", Map.of("KEY_TASK_ID", "5", "KEY_TASK_CATEGORY", "tie"));

        assertEquals("计算任务详情 - TIE-001", view.getFormShowParameter().getCaption());
        // The name comes from the tie category, not from a stored field.
        assertEquals("考勤核算任务", view.getModel().getValue("name"));
        assertEquals("failed", view.getModel().getValue("taskstatus"));
        assertEquals("manual", view.getModel().getValue("source"));
        assertEquals(8, view.getModel().getValue("succeedattperson"));
        assertEquals(Boolean.TRUE, view.getControlState("flexpanelap1").get("visible"));
        assertEquals(Boolean.FALSE, view.getControlState("flexpanelap2").get("visible"));

        // refresh reloads the task panel and marks flexpanelap1 as updated.
        view.clickItem("refresh", "refresh");
        assertEquals(Boolean.TRUE, view.getControlState("flexpanelap1").get("updated"));
    }

    @Test
    void givenCaptionWinsAndAMissingTaskShowsThePlaceholder() {
        // A given caption is used as is. Task 6 does not exist, so the placeholder panel shows and
        // version stays null.
        FormView view = open("wtbs_caltaskedit", Map.of("KEY_PAGE_CAPTION", "Task", "KEY_TASK_ID", 6L, "KEY_TASK_CATEGORY", "tie"));
        assertEquals("Task", view.getFormShowParameter().getCaption());
        assertEquals(Boolean.TRUE, view.getControlState("flexpanelap2").get("visible"));
        assertNull(view.getModel().getValue("version"));

        // An unknown category gives the bare caption without a version suffix, and a page with no
        // params shows the placeholder.
        FormView unknown = open("wtbs_caltaskedit", Map.of("KEY_TASK_ID", 5L, "KEY_TASK_CATEGORY", "other"));
        assertEquals("计算任务详情", unknown.getFormShowParameter().getCaption());
        assertEquals(Boolean.TRUE, open("wtbs_caltaskedit", Map.of()).getControlState("flexpanelap2").get("visible"));
    }

    @Test
    void resultCardShowsTheFileCountsAndViewDetailReturnsTheTask() {
        FormView card = open("wtbs_taskresultinfoplugin", Map.of("taskId", 5L, "category", "tie"));
        // The counts are shown as text, with the not-run count shown as 0.
        assertEquals(List.of("12", "11", "9", "2", "0"), List.of(card.getControlState("totalfilenum").get("text"),
            card.getControlState("runfilenum").get("text"), card.getControlState("successfilenum").get("text"),
            card.getControlState("failfilenum").get("text"), card.getControlState("notrunfilenum").get("text")));

        // viewdetail returns the task id and closes the card.
        card.getControl("viewdetail").click();
        assertEquals(5L, card.getReturnData());
        assertTrue(card.isClosed());
    }
}
