// Stand-in for the host platform's ControlAp: the layout metadata of a control.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

/**
 * createControl emits only id (else key), key, parentId and name, fewer properties than the
 * platform writes.
 */
public abstract class ControlAp<T> {

    private String id;
    private String parentId;
    private String key;
    private LocaleString name;

    public void setId(String id) {
        this.id = id;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    /** The control's metadata as the client takes it. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("id", id == null ? key : id);
        control.put("key", key);
        if (parentId != null) {
            control.put("parentId", parentId);
        }
        if (name != null) {
            control.put("name", name.getLocaleValue());
        }
        return control;
    }
}
