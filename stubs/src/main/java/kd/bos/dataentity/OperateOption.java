// Stand-in for the host platform's OperateOption: the named variables an operation runs with.
package kd.bos.dataentity;

import java.util.LinkedHashMap;
import java.util.Map;

public class OperateOption {

    private final Map<String, String> variables = new LinkedHashMap<>();

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    /** Stand-in runtime: the variables, as the operation sees them. */
    public Map<String, String> getVariables() {
        return variables;
    }
}
