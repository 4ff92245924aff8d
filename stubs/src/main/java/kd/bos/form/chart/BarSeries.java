// Stand-in for the host platform's BarSeries: a series of bars.
package kd.bos.form.chart;

import java.util.Arrays;

public class BarSeries extends Series {

    public BarSeries(String name) {
        super(name, "bar");
    }

    public void setStack(String stack) {
        setPropValue("stack", stack);
    }

    public void setData(Number[] data) {
        setPropValue("data", Arrays.asList(data));
    }

    public void setBarWidth(String barWidth) {
        setPropValue("barWidth", barWidth);
    }

    public void setColor(String color) {
        setPropValue("color", color);
    }
}
