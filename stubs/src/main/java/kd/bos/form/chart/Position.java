// Stand-in for the host platform's Position: a side of a chart.
package kd.bos.form.chart;

public enum Position {
    top, right
}
