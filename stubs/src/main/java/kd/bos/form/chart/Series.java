// Stand-in for the host platform's chart series: keeps its options.
package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Series {

    private final Map<String, Object> options = new LinkedHashMap<>();

    protected Series(String name, String type) {
        options.put("name", name);
        options.put("type", type);
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public void setName(String name) {
        options.put("name", name);
    }

    public void setPropValue(String name, Object value) {
        options.put(name, value);
    }
}
