// Stand-in for the host platform's MainEntityType: the type of a form's main entity, built from its metadata.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends DynamicObjectType {

    private static final long serialVersionUID = 1L;

    private LocaleString displayName;

    public MainEntityType(String name) {
        super(name);
    }

    /** The caption of the entity. */
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    /** The primary key property ("id"). */
    public DynamicProperty getPrimaryKey() {
        return (DynamicProperty) getProperty("id");
    }

    /** Every field of the entity and of its entries (the entries too), by key. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        collect(this, fields);
        return fields;
    }

    private static void collect(DynamicObjectType type, Map<String, IDataEntityProperty> fields) {
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                fields.putIfAbsent(property.getName(), property);
                collect(((EntryProp) property).getDynamicCollectionItemPropertyType(), fields);
            } else {
                fields.putIfAbsent(property.getName(), property);
            }
        }
    }
}
