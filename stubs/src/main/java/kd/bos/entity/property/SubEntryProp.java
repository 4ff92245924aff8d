// Stand-in for the host platform's SubEntryProp: an entry nested in the rows of another entry.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class SubEntryProp extends EntryProp {

    private static final long serialVersionUID = 1L;

    public SubEntryProp(String name, DynamicObjectType itemType) {
        super(name, itemType);
    }
}
