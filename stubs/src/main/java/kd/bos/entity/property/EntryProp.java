// Stand-in for the host platform's EntryProp: an entry (a collection of rows of its own type).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty {

    private static final long serialVersionUID = 1L;

    private final DynamicObjectType itemType;

    public EntryProp(String name, DynamicObjectType itemType) {
        super(name, "entry");
        this.itemType = itemType;
    }

    /** The type of the entry's rows. */
    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }
}
