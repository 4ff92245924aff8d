// Stand-in for the host platform's MobTableRowData: one row of a mobile table, column key to value.
package kd.bos.form.mcontrol.mobtable;

import java.util.LinkedHashMap;
import java.util.Map;

public class MobTableRowData {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    /** Stand-in runtime: the row's values, as the client gets them. */
    public Map<String, Object> getValues() {
        return values;
    }
}
