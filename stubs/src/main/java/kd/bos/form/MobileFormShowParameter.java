// Stand-in for the host platform's MobileFormShowParameter: opens a mobile form.
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class MobileFormShowParameter extends FormShowParameter {

    private static final long serialVersionUID = 1L;

    private final Map<String, Object> clientParams = new LinkedHashMap<>();

    /** A parameter for the client that shows the form. */
    public void setClientParam(String key, Object value) {
        clientParams.put(key, value);
    }
}
