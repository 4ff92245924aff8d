// Stand-in for the host platform's EntryGrid: the grid of an entry, with one field control per column.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class EntryGrid extends Control {

    /** The field controls of the entry's columns. */
    public List<Control> getControls() {
        List<Control> controls = new ArrayList<>();
        EntryProp entry = (EntryProp) getView().getModel().getProperty(getKey());
        for (IDataEntityProperty column : entry.getDynamicCollectionItemPropertyType().getProperties()) {
            Control control = getView().getControl(column.getName());
            if (control != null && !"id".equals(column.getName()) && !"seq".equals(column.getName())) {
                controls.add(control);
            }
        }
        return controls;
    }

    /** Sets a client property of one column. */
    @SuppressWarnings("unchecked")
    public void setColumnProperty(String fieldKey, String property, Object value) {
        Map<String, Object> columns = (Map<String, Object>) state().computeIfAbsent("columns", k -> new LinkedHashMap<>());
        ((Map<String, Object>) columns.computeIfAbsent(fieldKey, k -> new LinkedHashMap<>())).put(property, value);
    }
}
