// Stand-in for the host platform's Container: a panel holding other controls; its custom style comes from its metadata.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.mvc.FormView;

public class Container extends Control {

    /** Adds controls (their metadata) to the container on the client. */
    @SuppressWarnings("unchecked")
    public void addControls(List<Map<String, Object>> controls) {
        ((List<Map<String, Object>>) state().computeIfAbsent("items", k -> new ArrayList<>())).addAll(controls);
    }

    /** Deletes controls of the container on the client, with the forms shown into them. */
    @SuppressWarnings("unchecked")
    public void deleteControls(String... keys) {
        List<String> deleted = Arrays.asList(keys);
        ((List<Map<String, Object>>) state().computeIfAbsent("items", k -> new ArrayList<>())).removeIf(item -> deleted.contains(item.get("key")));
        for (String key : keys) {
            FormView shown = ((FormView) getView()).getShownIn(key);
            if (shown != null) {
                shown.close();
            }
        }
    }

    /** The custom style pushed in the control's metadata; null when it has none. */
    public String getCustomeStyles() {
        Object metadata = state().get("metadata");
        return metadata == null ? null : (String) ((Map<?, ?>) metadata).get("customeStyles");
    }
}
