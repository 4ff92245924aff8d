// Stand-in for the host platform's BarChart: a bar chart control; keeps its axes, series, legend and tooltip.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends Chart {

    public void setLegendVertical(boolean vertical) {
        setLegendPropValue("orient", vertical ? "vertical" : "horizontal");
    }

    public void setLegendAlign(XAlign x, YAlign y) {
        setLegendPropValue("x", x.name());
        setLegendPropValue("y", y.name());
    }

    public void addTooltip(String name, Object value) {
        option("tooltip").put(name, value);
    }

    /** Marks an option path whose value is a client function. */
    @SuppressWarnings("unchecked")
    public void addFuncPath(List<Object> path) {
        ((List<Object>) state().computeIfAbsent("funcPaths", k -> new ArrayList<>())).add(path);
    }

    public Axis createXAxis(String name, AxisType type) {
        Axis axis = new Axis(name, type);
        state().put("xAxis", axis.getOptions());
        return axis;
    }

    public BarSeries createSeries(String name) {
        return addSeries(new BarSeries(name));
    }
}
