// Stand-in for the host platform's XAlign: the horizontal alignment of a chart legend.
package kd.bos.form.chart;

public enum XAlign {
    center
}
