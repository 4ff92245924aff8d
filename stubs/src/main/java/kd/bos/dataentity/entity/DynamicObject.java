// Stand-in for the host platform's DynamicObject: a map-backed data entity, typed when metadata exists.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

public class DynamicObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState dataEntityState = new DataEntityState();

    public DynamicObject() {
        this(null);
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        if (type != null) {
            for (IDataEntityProperty property : type.getProperties()) {
                values.put(property.getName(), property instanceof EntryProp
                    ? new DynamicObjectCollection(((EntryProp) property).getDynamicCollectionItemPropertyType())
                    : ((DynamicProperty) property).getDefaultValue());
            }
        }
    }

    /** The type of this entity; null for an untyped one. */
    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** Which properties the user changed. */
    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    /** Whether the entity has that property. */
    public boolean containsProperty(String name) {
        return type == null ? values.containsKey(name) : type.getProperty(name) != null;
    }

    /** The value of a property; a dotted path such as "org.id" reads through referenced entities. */
    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        Object head = values.get(path.substring(0, dot));
        return head instanceof DynamicObject ? ((DynamicObject) head).get(path.substring(dot + 1)) : null;
    }

    /** Sets the value of a property. */
    public void set(String name, Object value) {
        values.put(name, value);
    }

    /** The primary key ("id"). */
    public Object getPkValue() {
        // Here the key is always read from the property named id, while the host platform reads
        // whichever property the entity's type marks as its primary key.
        return values.get("id");
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public long getLong(String path) {
        Object value = get(path);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String path) {
        Object value = get(path);
        return value == null || value instanceof Date ? (Date) value : DynamicProperty.parseDate(value.toString());
    }

    public BigDecimal getBigDecimal(String path) {
        Object value = get(path);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public DynamicObject getDynamicObject(String path) {
        return (DynamicObject) get(path);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        return (DynamicObjectCollection) get(path);
    }

    /** Stand-in runtime: the live map of property values, read by the store and the runner. */
    public Map<String, Object> getValueMap() {
        return values;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
