// Stand-in for the host platform's BasedataProp: a reference to a record of another entity, resolved from the store.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.MemoryStore;

public class BasedataProp extends DynamicProperty {

    private static final long serialVersionUID = 1L;

    private final String baseEntityId;

    public BasedataProp(String name, String baseEntityId) {
        super(name, "basedata");
        this.baseEntityId = baseEntityId;
    }

    /** The entity the field refers to. */
    public String getBaseEntityId() {
        return baseEntityId;
    }

    /** A record stays as it is; an id is resolved to the referenced record (null when there is none). */
    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        if (value.toString().isEmpty() || "0".equals(value.toString())) {
            return null;
        }
        return MemoryStore.loadReference(baseEntityId, value);
    }
}
