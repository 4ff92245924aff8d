// Stand-in for the host platform's YAlign: the vertical alignment of a chart legend.
package kd.bos.form.chart;

public enum YAlign {
    top
}
