// Stand-in for the host platform's Container: a panel holding other controls; its custom style comes from its metadata.
package kd.bos.form.container;

import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {

    /** The custom style pushed in the control's metadata; null when it has none. */
    public String getCustomeStyles() {
        Object metadata = state().get("metadata");
        return metadata == null ? null : (String) ((Map<?, ?>) metadata).get("customeStyles");
    }
}
