/* Stand-in for the host platform: a main entity with all its entries and the database route of its tables. */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MainEntityType extends EntityType {
    private final List<EntityType> entries = new ArrayList<>();
    private String dbRouteKey;

    public void addEntity(EntityType entry) {
        entries.add(entry);
    }

    /** The main entity first, then every entry and sub-entry in declaration order. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        all.put(getName(), this);
        entries.forEach(entry -> all.put(entry.getName(), entry));
        return all;
    }

    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> all = new LinkedHashMap<>();
        for (EntityType entity : getAllEntities().values()) {
            entity.getFields().forEach(all::putIfAbsent);
        }
        return all;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }
}
