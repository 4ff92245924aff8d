// Stand-in for the host platform's DynamicProperty: a typed field; here it also converts input values.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty, Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String fieldType;
    private int ordinal;
    private DynamicObjectType parent;
    private LocaleString displayName;

    public DynamicProperty(String name, String fieldType) {
        this.name = name;
        this.fieldType = fieldType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    void setParent(DynamicObjectType parent, int ordinal) {
        this.parent = parent;
        this.ordinal = ordinal;
    }

    /** The caption of the field; its key when the metadata gives none. */
    public LocaleString getDisplayName() {
        return displayName == null ? new LocaleString(name) : displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    /** The Java type of the field's values. */
    public Class<?> getPropertyType() {
        switch (fieldType) {
            case "long":
                return Long.class;
            case "integer":
                return Integer.class;
            case "decimal":
                return BigDecimal.class;
            case "date":
                return Date.class;
            case "checkbox":
                return Boolean.class;
            default:
                return String.class;
        }
    }

    /** The value new data starts with. */
    public Object getDefaultValue() {
        // Defaults are fixed by field type here (false for a checkbox, null for any other field),
        // whereas on the host platform each property carries its own default value.
        return "checkbox".equals(fieldType) ? Boolean.FALSE : null;
    }

    /** Converts a value given by a client or a script to this field's Java type. */
    public Object convert(Object value) {
        if (value == null) {
            return null;
        }
        String text = value.toString();
        switch (fieldType) {
            case "date":
                return value instanceof Date ? value : parseDate(text);
            case "integer":
                return value instanceof Integer ? value : text.isEmpty() ? null : Integer.valueOf(new BigDecimal(text).intValue());
            case "long":
                return value instanceof Long ? value : text.isEmpty() ? null : Long.valueOf(new BigDecimal(text).longValue());
            case "decimal":
                return value instanceof BigDecimal ? value : text.isEmpty() ? null : new BigDecimal(text);
            case "checkbox":
                return value instanceof Boolean ? value : "1".equals(text) || "true".equalsIgnoreCase(text);
            default:
                return value;
        }
    }

    /** Parses "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" text, or a time in milliseconds. */
    public static Date parseDate(String text) {
        if (text.isEmpty()) {
            return null;
        }
        if (text.chars().allMatch(Character::isDigit)) {
            return new Date(Long.parseLong(text));
        }
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }
}
