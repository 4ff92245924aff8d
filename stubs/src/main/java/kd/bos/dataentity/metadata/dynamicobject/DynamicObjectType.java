// Stand-in for the host platform's DynamicObjectType: an entity or entry type with its ordered properties.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType, Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /** Adds a property to this type. */
    public void addProperty(DynamicProperty property) {
        if (properties.containsKey(property.getName())) {
            return;
        }
        property.setParent(this, properties.size());
        properties.put(property.getName(), property);
    }

    /** The property of that name, or null. */
    public IDataEntityProperty getProperty(String propertyName) {
        return properties.get(propertyName);
    }

    /** All properties of this type, in order. */
    @Override
    public DataEntityPropertyCollection getProperties() {
        return new DataEntityPropertyCollection(properties.values());
    }
}
