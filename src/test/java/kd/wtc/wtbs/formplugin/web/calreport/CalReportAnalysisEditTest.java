/*
 * Opens the calculation-report analysis form in edit status over the "calreport" data and reads
 * the state pushed to its rich text editor, charts and panels. report builds the bill parameters
 * for an id, and firstSeries takes the first series of a named chart. Record 701 has saved text
 * and chart data. Record 702 shows what is hidden when they are absent.
 */
package kd.wtc.wtbs.formplugin.web.calreport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.control.RichTextEditor;
import kd.bos.mvc.FormView;
import kd.wtc.wtbs.formplugin.TestData;

/** The calculation-report analysis page: its text and charts. */
class CalReportAnalysisEditTest {

    @BeforeEach
    void loadData() {
        TestData.load("calreport");
    }

    private static FormView report(long pkId) {
        BillShowParameter parameter = (BillShowParameter) FormView.newShowParameter("wtbs_calreportanalysisedit");
        parameter.setPkId(pkId);
        parameter.setStatus(OperationStatus.EDIT);
        return FormView.open(parameter);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> firstSeries(FormView report, String chart) {
        // Fails with an index error if the chart was given no series.
        return ((List<Map<String, Object>>) report.getControlState(chart).get("series")).get(0);
    }

    @Test
    void theSavedTextAndTheChartsShowAndTheEditedTextIsKeptOnSave() {
        FormView report = report(701L);
        assertEquals("<p>核算正常</p>", report.getControlState("richtexteditorap").get("text"));
        assertEquals(List.of(120, 340, 80), firstSeries(report, "barchartap").get("data"));
        // The x-axis data arrives as an array, hence the cast to Object[]; the three labels line
        // up with the bar values 120, 340 and 80.
        assertEquals(List.of("参数初始化", "引擎回调", "转储总节点"), List.of((Object[]) ((Map<?, ?>) report.getControlState("barchartap").get("xAxis")).get("data")));
        // The main pie's second slice pairs the second label with 340 and a fixed color.
        assertEquals(Map.of("name", "引擎回调", "value", 340, "color", "#0a35b0"), ((List<?>) firstSeries(report, "mainpiechart").get("data")).get(1));
        assertEquals(List.of(false, false), List.of(report.getControlState("subpiechart2").get("visible"), report.getControlState("subpiechart6").get("visible")));

        ((RichTextEditor) report.getControl("richtexteditorap")).setText("<p>偏慢</p>");
        // Audit keeps the saved text in richtext_tag; only save writes the edited text, which a
        // freshly opened report(701) then shows.
        report.invokeOperation("audit");
        assertEquals("<p>核算正常</p>", report.getModel().getValue("richtext_tag"));
        report.invokeOperation("save");
        assertEquals("<p>偏慢</p>", report(701L).getControlState("richtexteditorap").get("text"));
    }

    @Test
    void anEmptyTextAndAbsentChartsAreHidden() {
        FormView report = report(702L);
        // With no text and no chart data, both flex panels and the main pie are set invisible.
        assertEquals(List.of(false, false, false), List.of(report.getControlState("flexpanelap1").get("visible"),
            report.getControlState("flexpanelap11").get("visible"), report.getControlState("mainpiechart").get("visible")));
        // The sub pie still gets a first series with a radius from 0% to 80%.
        assertEquals(List.of("0%", "80%"), firstSeries(report, "subpiechart2").get("radius"));
    }
}
