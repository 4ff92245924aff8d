/*
 * Shows a stored analysis report. On bind, it loads saved rich text into the editor and draws one
 * bar chart and up to seven pie charts from a JSON string kept in analysisdata_tag. Pie charts
 * whose data is absent are hidden. Before save, submit, or submitandaudit it copies the editor
 * text back into richtext_tag, so the next bind shows the same text.
 */
package kd.wtc.wtbs.formplugin.web.calreport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarChart;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.ItemValue;
import kd.bos.form.chart.Label;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PieSeries;
import kd.bos.form.chart.Position;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public final class CalReportAnalysisEdit extends HRDataBaseEdit {

    /**
     * 内容的富文本编辑器
     */
    private static final String RICHTEXT_EDITOR = "richtexteditorap";

    /**
     * 饼图 CONTROL 表记
     */
    private static final String[] PIE_CHART_NAME_ARR = {
            "mainpiechart",
            "subpiechart1",
            "subpiechart2",
            "subpiechart3",
            "subpiechart4",
            "subpiechart5",
            "subpiechart6"
    };

    /**
     * 富文本内容表记
     */
    private static final String RICHTEXT_TAG = "richtext_tag";

    /**
     * 分析数据表记
     */
    private static final String ANALYSISDATA_TAG = "analysisdata_tag";

    @Override
    public void afterBindData(EventObject eventObject) {
        // An empty or null saved text hides the panel flexpanelap1 instead of showing an empty
        // editor.
        String richTextStr = (String) this.getModel().getValue(RICHTEXT_TAG);
        RichTextEditor richTextEditor = getControl(RICHTEXT_EDITOR);
        if (richTextStr != null && !richTextStr.isEmpty()) {
            richTextEditor.setText(richTextStr);
        } else {
            this.getView().setVisible(Boolean.FALSE, "flexpanelap1");
        }
        // 柱状图
        this.setBarCartData();
        // 饼图
        drawPieCharts();
    }

    @Override
    public void beforeBindData(EventObject object) {
        super.beforeBindData(object);
    }

    /**
     * 流水线及子任务
     */
    private void setBarCartData() {
        String analysisData = (String) this.getModel().getValue(ANALYSISDATA_TAG);
        // 判空
        if (HRStringUtils.isEmpty(analysisData)) {
            return;
        }

        // The JSON is expected to hold a "barChartData" object with "xData" and "yData" arrays,
        // plus one object per pie control name with "itemArr" and "valueArr" arrays.
        Map<String, Object> map = JSON.parseObject(analysisData, Map.class);
        Map<String, Object> barChartDataMap = (Map<String, Object>) map.get("barChartData");

        // 该处重新判空
        if (null == barChartDataMap || barChartDataMap.isEmpty()) {
            // The bar-chart panel is hidden only when barChartData is missing or empty; an empty
            // analysis string returns earlier and leaves the panel as it is.
            this.getView().setVisible(Boolean.FALSE, "flexpanelap11");
            return;
        }

        // xData and yData are paired by index, so each category label on the x axis gets the
        // duration value at the same position.
        JSONArray xDataJsonArr = (JSONArray) barChartDataMap.get("xData");
        String[] xData = xDataJsonArr.toArray(new String[]{});
        JSONArray yDataJsonArr = (JSONArray) barChartDataMap.get("yData");
        Number[] yData = yDataJsonArr.toArray(new Number[]{});

        BarChart barcart = this.getControl("barchartap");
        // 清空原来的数据，不进行清空，重新访问会一直填充
        barcart.clearData();
        barcart.setLegendVertical(true);
        barcart.addTooltip("trigger", "axis");
        List<Object> path = new ArrayList<>();
        // The formatter string is added as a tooltip property, and the path tooltip/formatter is
        // then registered with addFuncPath.
        String func = "{b0}: {c0}";
        barcart.addTooltip("formatter", func);
        path.add("tooltip");
        path.add("formatter");
        barcart.addFuncPath(path);
        barcart.setShowTooltip(true);
        barcart.setLegendAlign(XAlign.center, YAlign.top);
        String subTaskLabel = CalReportAnalyseConstants.SUB_TASK.loadKDString();
        // X 轴
        Axis xLine = barcart.createXAxis(subTaskLabel, AxisType.category);
        xLine.setPropValue("data", xData);
        // The series is created with the HELP label, then renamed to the sub-task label and
        // stacked under the task-cost label.
        BarSeries barseries = barcart.createSeries(CalReportAnalyseConstants.HELP.loadKDString());
        barseries.setName(subTaskLabel);
        barseries.setStack(CalReportAnalyseConstants.TASK_COST.loadKDString());
        barseries.setData(yData);
        barseries.setBarWidth("15");
        barseries.setColor("#45cdff");
        barcart.refresh();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Only these three operations copy the editor text into the model field; every other
        // operation leaves richtext_tag unchanged.
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if (StringUtils.equalsAny(operateKey, "save", "submit", "submitandaudit")) {
            RichTextEditor richTextEditor = getControl(RICHTEXT_EDITOR);
            String richTextStr = richTextEditor.getText();
            this.getModel().setValue(RICHTEXT_TAG, richTextStr);
        }
    }

    /**
     * 画饼图
     */
    private void drawPieCharts() {
        // Each control name in the array is also the JSON key of its own data, so charts are drawn
        // or hidden independently.
        for (String pieChartName : PIE_CHART_NAME_ARR) {
            drawOnePieChart(pieChartName);
        }
    }

    /**
     * 画一个饼图
     *
     * @param pieChartName
     */
    private void drawOnePieChart(String pieChartName) {
        // NOTE：根据 this 模型获取数据
        String analysisData = (String) this.getModel().getValue(ANALYSISDATA_TAG);
        // 判空
        if (HRStringUtils.isEmpty(analysisData)) {
            return;
        }
        Map<String, Object> map = JSON.parseObject(analysisData, Map.class);
        // A missing or empty entry hides only this pie control.
        Map<String, Object> pieChartDataMap = (Map<String, Object>) map.get(pieChartName);

        // 该处重新判空
        if (null == pieChartDataMap || pieChartDataMap.isEmpty()) {
            this.getView().setVisible(Boolean.FALSE, pieChartName);
            return;
        }

        PieChart chart = this.getControl(pieChartName);
        // 清空原来的数据，不进行清空，重新访问会一直填充
        chart.clearData();
        // 饼图边界
        chart.setMargin(Position.right, "80");
        // getSeriesNames returns a single empty-string name, so itemValueMap holds exactly one
        // series.
        List<String> seriesNames = getSeriesNames();
        // 获取数据
        Map<String, ItemValue[]> itemValueMap = getPieData(seriesNames, pieChartDataMap);
        // 饼图中间空白，可自适应,
        int seriesCount = seriesNames.size();
        int percentIndex = 0;
        // With one series, getPercent(1) returns ["0%","80%"], and each pass of the loop below
        // consumes two entries for the inner and outer radius.
        String[] percent = getPercent(seriesCount);
        for (Map.Entry<String, ItemValue[]> entry : itemValueMap.entrySet()) {
            PieSeries series = chart.createPieSeries(entry.getKey());
            series.setRadius(percent[percentIndex++], percent[percentIndex++]);
            setSeriesData(series, entry.getValue());
        }
        chart.setShowTooltip(true);
        chart.setLegendPropValue("orient", "vertical");
        chart.setLegendPropValue("x", "right");
        chart.refresh();
    }

    /**
     * 饼图系列名称
     *
     * @return
     */
    private List<String> getSeriesNames() {
        // The single empty name becomes both the series key in getPieData and the name of the
        // pie series.
        List<String> seriesNames = new ArrayList<>();
        seriesNames.add("");
        return seriesNames;
    }

    /**
     * 设置饼图系列数据
     *
     * @param series
     * @param items
     * @return
     */
    private PieSeries setSeriesData(PieSeries series, ItemValue[] items) {
        // Shows labels at font size 16 and sets label lines with lengths 5 and 15 drawn in red.
        // The pie is centered at 50%/50% of the control.
        series.setData(items);
        Label label = new Label();
        label.setShow(true);
        label.setFontSize("16");
        label.setPosition(Position.top);
        series.setLabel(label);
        // 控制标签文件详情

        // 第一层
        Map<String, Map<String, Object>> labelLineMap = Maps.newHashMapWithExpectedSize(2);
        Map<String, Object> normalMap = Maps.newHashMapWithExpectedSize(4);
        labelLineMap.put("normal", normalMap);
        // 第二层
        // 用于指示线第一段的高度
        normalMap.put("length", "5");
        // 第二段的长度
        normalMap.put("length2", "15");
        // 第三层
        Map<String, Object> lineStyleMap = Maps.newHashMapWithExpectedSize(2);
        normalMap.put("lineStyle", lineStyleMap);
        lineStyleMap.put("color", "red");

        series.setPropValue("labelLine", labelLineMap);
        Object[] center = new Object[]{"50%", "50%"};
        series.setPropValue("center", center);
        return series;
    }

    /**
     * 获取饼图数据
     *
     * @param seriesNames      饼图系列名称
     * @param piechartInfoMaps 饼图数据
     * @return
     */
    private Map<String, ItemValue[]> getPieData(List<String> seriesNames, Map<String, Object> piechartInfoMaps) {
        // itemArr and valueArr are paired by index, and the loop reads valueArr at every index of
        // itemArr.
        JSONArray itemArrJsonArr = (JSONArray) piechartInfoMaps.get("itemArr");
        String[] itemArr = itemArrJsonArr.toArray(new String[]{});

        JSONArray valueArrJsonArr = (JSONArray) piechartInfoMaps.get("valueArr");
        Number[] valueArr = valueArrJsonArr.toArray(new Number[]{});

        Map<String, ItemValue[]> resMap = Maps.newHashMapWithExpectedSize(2);
        Map<String, String> itemColors = getColor();
        ItemValue[] itemValues = new ItemValue[itemArr.length];
        for (int i = 0; i < itemArr.length; i++) {
            // 分别是名称，值，颜色
            itemValues[i] = new ItemValue(itemArr[i], valueArr[i], itemColors.get(itemArr[i]));
        }
        // All items go under the first series name, which is the empty string supplied by
        // getSeriesNames.
        resMap.put(seriesNames.get(0), itemValues);
        return resMap;
    }

    /**
     * 控制（一行）外比率
     *
     * @param itemValueMapSize
     * @return
     */
    private String[] getPercent(int itemValueMapSize) {
        // Splits an 80% radius among the series with integer division and leaves 5% between rings.
        // For 2 series, rangeNum is 40 and the result is 0%,40%,45%,85%; the only caller passes 1
        // and gets 0%,80%.
        int rangeNum = 80 / itemValueMapSize;
        // 初始化
        int offset = 0;
        String[] per = new String[itemValueMapSize * 2];
        for (int i = 0; i < itemValueMapSize * 2; ) {
            per[i] = offset + "%";
            offset += rangeNum;
            i += 1;
            per[i] = offset + "%";
            // 继续留点空白处
            offset += 5;
            i += 1;
        }
        return per;
    }

    /**
     * 颜色设置
     *
     * @return
     */
    private Map<String, String> getColor() {
        // Keys are compared as exact strings in the current language, so pie item names in the
        // analysis data match the localized labels only when they are stored in that same
        // language.
        Map<String, String> itemColors = Maps.newHashMapWithExpectedSize(10);
        itemColors.put(CalReportAnalyseConstants.PARA_INIT.loadKDString(), "#6112e4");
        itemColors.put(CalReportAnalyseConstants.ENGINE_CALLBACK.loadKDString(), "#0a35b0");
        itemColors.put(CalReportAnalyseConstants.DATA_STORE.loadKDString(), "#77b00a");
        itemColors.put("11", "#ece917");
        itemColors.put(ResManager.loadKDString("云南", "CalReportAnalysisEdit_6", "wtc-wtbs-formplugin", new Object[0]), "#ecb217");
        itemColors.put(ResManager.loadKDString("湖南", "CalReportAnalysisEdit_7", "wtc-wtbs-formplugin", new Object[0]), "#ec6c17");
        itemColors.put(ResManager.loadKDString("湖北", "CalReportAnalysisEdit_8", "wtc-wtbs-formplugin", new Object[0]), "#df7ee0");
        itemColors.put(ResManager.loadKDString("广东", "CalReportAnalysisEdit_9", "wtc-wtbs-formplugin", new Object[0]), "#915dc2");
        itemColors.put(CalReportAnalyseConstants.TIE_LINE.loadKDString(), "#7ecfe0");
        itemColors.put(ResManager.loadKDString("四川", "CalReportAnalysisEdit_11", "wtc-wtbs-formplugin", new Object[0]), "#06090e");
        return itemColors;
    }
}
