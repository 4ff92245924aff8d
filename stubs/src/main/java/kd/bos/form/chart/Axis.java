// Stand-in for the host platform's chart Axis: keeps its options.
package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.Map;

public class Axis {

    private final Map<String, Object> options = new LinkedHashMap<>();

    public Axis(String name, AxisType type) {
        options.put("name", name);
        options.put("type", type.name());
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public void setPropValue(String name, Object value) {
        options.put(name, value);
    }
}
