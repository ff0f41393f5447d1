/*
 * Stand-in for the host platform: reads and writes one entity's rows in the in-memory store.
 * query/queryOne/loadSingle give whole rows; the "Original" and queryColl variants give rows of
 * only the selected paths, each named by its alias ("a.b as c" or "a.b c") or by its path.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.OrmStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
        OrmStore.ensure(entityName);
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public DynamicObject loadSingle(Object pk) {
        return OrmStore.load(entityName, pk);
    }

    public Object saveOne(DynamicObject row) {
        return OrmStore.save(row);
    }

    public void updateOne(DynamicObject row) {
        OrmStore.save(row);
    }

    /**
     * The selectFields argument is ignored in this stub, so whole rows come back; the platform
     * loads only the named fields.
     */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return find(filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(String selectFields, QFilter filter) {
        List<DynamicObject> rows = find(new QFilter[]{filter});
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOriginalOne(String selectFields, Object pkOrFilter) {
        DynamicObjectCollection rows = queryOriginalCollection(selectFields, new QFilter[]{pkOrFilter instanceof QFilter
                ? (QFilter) pkOrFilter : new QFilter("id", "=", pkOrFilter)});
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return queryColl(selectFields, filters, null);
    }

    /**
     * The orderBy argument is ignored in this stub, so rows stay in saving order; the platform
     * sorts the result by it.
     */
    public DynamicObjectCollection queryColl(String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : find(filters)) {
            DynamicObject projected = new DynamicObject(null);
            for (String field : selectFields.split(",")) {
                String[] parts = field.trim().split("\\s+(?i:as\\s+)?");
                List<Object> values = QFilter.resolve(row, parts[0]);
                Object value = values.isEmpty() ? null : values.get(0);
                projected.set(parts[parts.length - 1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            result.add(projected);
        }
        return result;
    }

    private List<DynamicObject> find(QFilter[] filters) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : OrmStore.rows(entityName)) {
            boolean matches = true;
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                matches &= filter == null || filter.matches(row);
            }
            if (matches) {
                rows.add(row);
            }
        }
        return rows;
    }
}
