/*
 * Stand-in for the host platform: the in-memory data store, one bucket of rows per entity number.
 * Saving gives new rows and entry rows an id and keeps a copy; reads hand out copies. Entry rows of
 * an entry that names a table are also written to that table (fid = row id, fentryid = entry row
 * id) on the entity's database route, so SQL over those tables sees the saved data.
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;

public class OrmStore {
    private static final Map<String, Map<Object, DynamicObject>> BUCKETS = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);

    private static synchronized Map<Object, DynamicObject> bucket(String entityNumber) {
        Map<Object, DynamicObject> bucket = BUCKETS.get(entityNumber);
        if (bucket == null) {
            bucket = new LinkedHashMap<>();
            BUCKETS.put(entityNumber, bucket);
            MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
            for (EntityType entry : type == null ? new ArrayList<EntityType>() : type.getAllEntities().values()) {
                if (entry != type && entry.getAlias() != null) {
                    DB.execute(route(type), "CREATE TABLE IF NOT EXISTS " + entry.getAlias() + " (fid BIGINT, fentryid BIGINT)");
                }
            }
        }
        return bucket;
    }

    /** Makes sure the entity's tables exist before SQL reads them. */
    public static void ensure(String entityNumber) {
        bucket(entityNumber);
    }

    public static synchronized Object save(DynamicObject row) {
        MainEntityType type = (MainEntityType) row.getDataEntityType();
        assignIds(row);
        Object pk = row.getPkValue();
        bucket(type.getName()).put(pk, row.copy());
        for (EntityType entry : type.getAllEntities().values()) {
            if (entry != type && entry.getAlias() != null && entry.getParent() == type) {
                DB.execute(route(type), "DELETE FROM " + entry.getAlias() + " WHERE fid = ?", pk);
                for (DynamicObject entryRow : row.getDynamicObjectCollection(entry.getName())) {
                    DB.execute(route(type), "INSERT INTO " + entry.getAlias() + " (fid, fentryid) VALUES (?, ?)", pk, entryRow.getPkValue());
                }
            }
        }
        return pk;
    }

    private static void assignIds(DynamicObject row) {
        Object pk = row.getPkValue();
        if (pk == null || "".equals(pk) || Long.valueOf(0L).equals(pk)) {
            long id = IDS.incrementAndGet();
            row.set(row.getDataEntityType().getPrimaryKey().getName(), row.getDataEntityType().getPrimaryKey() instanceof TextProp ? String.valueOf(id) : id);
        }
        for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp) {
                for (DynamicObject entryRow : (DynamicObjectCollection) row.get(property.getName())) {
                    assignIds(entryRow);
                }
            }
        }
    }

    private static DBRoute route(MainEntityType type) {
        return new DBRoute(type.getDBRouteKey() == null ? "sys" : type.getDBRouteKey());
    }

    /** A copy of the stored row, or null; the key is read as the entity's key type. */
    public static synchronized DynamicObject load(String entityNumber, Object pk) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        DynamicObject row = bucket(entityNumber).get(type.getPrimaryKey().convert(pk));
        return row == null ? null : row.copy();
    }

    /** Copies of all stored rows of the entity, in saving order. */
    public static synchronized List<DynamicObject> rows(String entityNumber) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : bucket(entityNumber).values()) {
            rows.add(row.copy());
        }
        return rows;
    }

    public static synchronized void delete(String entityNumber, Object pk) {
        bucket(entityNumber).remove(pk);
    }

    /** Empties every bucket. */
    public static synchronized void clear() {
        for (String entityNumber : new ArrayList<>(BUCKETS.keySet())) {
            MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
            for (EntityType entry : type == null ? new ArrayList<EntityType>() : type.getAllEntities().values()) {
                if (entry != type && entry.getAlias() != null) {
                    DB.execute(route(type), "DELETE FROM " + entry.getAlias());
                }
            }
            BUCKETS.get(entityNumber).clear();
        }
    }
}
