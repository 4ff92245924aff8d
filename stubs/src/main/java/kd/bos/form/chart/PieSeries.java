// Stand-in for the host platform's PieSeries: a ring of a pie chart.
package kd.bos.form.chart;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class PieSeries extends Series {

    public PieSeries(String name) {
        super(name, "pie");
    }

    public void setRadius(String inner, String outer) {
        setPropValue("radius", List.of(inner, outer));
    }

    public void setData(ItemValue[] items) {
        setPropValue("data", Arrays.stream(items).map(item -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("name", item.getName());
            data.put("value", item.getValue());
            data.put("color", item.getColor());
            return data;
        }).collect(Collectors.toList()));
    }

    public void setLabel(Label label) {
        setPropValue("label", label.getOptions());
    }
}
