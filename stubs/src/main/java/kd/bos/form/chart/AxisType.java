// Stand-in for the host platform's AxisType: the type of a chart axis.
package kd.bos.form.chart;

public enum AxisType {
    category
}
