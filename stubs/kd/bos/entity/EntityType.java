/*
 * Stand-in for the host platform: an entity (the header or an entry) with its properties, built
 * from metadata by EntityMetadataCache. getFields holds the field properties, system ones (id, seq,
 * pid) included; getProperties adds the entry properties.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

public class EntityType implements IDataEntityType {
    private String name;
    private String alias;
    private LocaleString displayName;
    private IDataEntityType parent;
    private DynamicProperty primaryKey;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();
    private final Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The table that holds the entity's rows. */
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    @Override
    public DynamicProperty getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(DynamicProperty primaryKey) {
        this.primaryKey = primaryKey;
        addProperty(primaryKey);
    }

    public void addProperty(DynamicProperty property) {
        property.setParent(this);
        properties.put(property.getName(), property);
        if (!(property instanceof EntryProp)) {
            fields.put(property.getName(), property);
        }
    }

    @Override
    public DynamicProperty getProperty(String name) {
        return properties.get(name);
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection collection = new DataEntityPropertyCollection();
        collection.addAll(properties.values());
        return collection;
    }

    public Map<String, IDataEntityProperty> getFields() {
        return fields;
    }
}
