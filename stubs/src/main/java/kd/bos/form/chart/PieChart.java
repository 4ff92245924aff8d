// Stand-in for the host platform's PieChart: a pie chart control; keeps its series, legend and margins.
package kd.bos.form.chart;

public class PieChart extends Chart {

    public PieSeries createPieSeries(String name) {
        return addSeries(new PieSeries(name));
    }
}
