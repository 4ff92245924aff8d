// Stand-in for the host platform's chart controls: a chart keeps the options and series the plug-in draws, as the client would get them.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public abstract class Chart extends Control {

    @SuppressWarnings("unchecked")
    protected Map<String, Object> option(String name) {
        return (Map<String, Object>) state().computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    /** Adds a series (its options) to the chart. */
    @SuppressWarnings("unchecked")
    protected <T extends Series> T addSeries(T series) {
        ((List<Object>) state().computeIfAbsent("series", k -> new ArrayList<>())).add(series.getOptions());
        return series;
    }

    /** Drops the series drawn so far. */
    public void clearData() {
        state().remove("series");
    }

    public void setShowTooltip(boolean showTooltip) {
        option("tooltip").put("show", showTooltip);
    }

    public void setLegendPropValue(String name, Object value) {
        option("legend").put(name, value);
    }

    public void setMargin(Position position, String margin) {
        option("margin").put(position.name(), margin);
    }

    /** Sends the chart to the client. */
    public void refresh() {
        state().put("refreshed", Boolean.TRUE);
    }
}
