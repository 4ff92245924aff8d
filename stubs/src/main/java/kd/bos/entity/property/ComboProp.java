// Stand-in for the host platform's ComboProp: a field whose value is one of the listed items.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends DynamicProperty {

    private static final long serialVersionUID = 1L;

    private final List<ValueMapItem> comboItems = new ArrayList<>();

    public ComboProp(String name) {
        super(name, "combo");
    }

    /** The items in their designed order. */
    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    /** The caption of the item with that value; the value itself when no item has it. */
    public String getItemByName(String value) {
        return comboItems.stream().filter(item -> item.getValue().equals(value)).map(item -> item.getName().getLocaleValue())
            .findFirst().orElse(value);
    }

    @Override
    public Object convert(Object value) {
        return value == null ? null : value.toString();
    }
}
