// Stand-in for the host platform's chart Label: how a series labels its items.
package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.Map;

public class Label {

    private final Map<String, Object> options = new LinkedHashMap<>();

    public Map<String, Object> getOptions() {
        return options;
    }

    public void setShow(boolean show) {
        options.put("show", show);
    }

    public void setFontSize(String fontSize) {
        options.put("fontSize", fontSize);
    }

    public void setPosition(Position position) {
        options.put("position", position.name());
    }
}
