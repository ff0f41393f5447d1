/*
 * Stand-in for the host platform: a data row. Values are kept by property name; a property of the
 * row's type that was never set reads as that property's default, and a set value is converted to
 * the property's type.
 */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject {
    private final IDataEntityType dataEntityType;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(IDataEntityType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    public IDataEntityType getDataEntityType() {
        return dataEntityType;
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        DynamicProperty property = dataEntityType == null ? null : dataEntityType.getProperty(name);
        if (property == null) {
            return null;
        }
        Object value = property.getDefaultValue();
        values.put(name, value);
        return value;
    }

    public void set(String name, Object value) {
        DynamicProperty property = dataEntityType == null ? null : dataEntityType.getProperty(name);
        values.put(name, property == null ? value : property.convert(value));
    }

    public Object getPkValue() {
        return get(dataEntityType == null || dataEntityType.getPrimaryKey() == null ? "id" : dataEntityType.getPrimaryKey().getName());
    }

    public String getString(String name) {
        Object value = get(name);
        if (value == null) {
            return null;
        }
        return value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public ILocaleString getLocaleString(String name) {
        return (ILocaleString) get(name);
    }

    /** Copies the row with its entry rows and texts; referenced base data stays shared. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(dataEntityType);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(row.copy());
                }
                value = rows;
            } else if (value instanceof OrmLocaleValue) {
                value = new OrmLocaleValue((OrmLocaleValue) value);
            }
            copy.values.put(entry.getKey(), value);
        }
        return copy;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
