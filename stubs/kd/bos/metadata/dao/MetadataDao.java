/*
 * Stand-in for the host platform: design metadata, read from one JSON file per entity or form
 * number on the class path (metadata/<number>.json). The id of a metadata is its number.
 *
 * A file holds "number", "name", "kind" (bill, basedata or query), "modelType", "parent", "pk"
 * ("string" for text ids), "dbRoute" and "table"; "fields" maps each key to a type name or to an
 * object with "type", "name", "mustInput", "import", "export" and, by type, "ref" (basedata),
 * "base" (flex), "typeProp" (itemclass) or "start"/"end" (daterange, timerange); "entries" maps each
 * entry key to "type" (entry, subentry, treeentry, linkentry, nameversionentry), "name", "parent",
 * "table" and "fields". A query entity names "main" and "joins"; a form names its "plugins",
 * extra "controls" (key to tab, container or button) and its "operations" (key to op plug-ins).
 */
package kd.bos.metadata.dao;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.FieldFeatures;
import kd.bos.metadata.entity.commonfield.RangeField;
import kd.bos.metadata.entity.commonfield.TimeRangeField;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;

public class MetadataDao {
    private static final Map<String, JSONObject> FILES = new ConcurrentHashMap<>();

    /** The metadata file of a number, or null when there is none. */
    public static JSONObject load(String number) {
        if (number == null) {
            return null;
        }
        return FILES.computeIfAbsent(number, key -> {
            try (InputStream in = MetadataDao.class.getClassLoader().getResourceAsStream("metadata/" + key + ".json")) {
                return in == null ? null : JSON.parseObject(new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8), Feature.OrderedField);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read metadata of " + key, e);
            }
        });
    }

    /** A field given by its type name alone reads as {"type": name}. */
    public static JSONObject fieldSpec(Object value) {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        JSONObject spec = new JSONObject();
        spec.put("type", value);
        return spec;
    }

    /** Calls back with the entry key (null for the header), the field key and its spec, in file order. */
    public static void forEachField(JSONObject meta, BiConsumer<String, Map.Entry<String, JSONObject>> consumer) {
        walk(null, meta.getJSONObject("fields"), consumer);
        JSONObject entries = meta.getJSONObject("entries");
        if (entries != null) {
            entries.forEach((key, entry) -> walk(key, ((JSONObject) entry).getJSONObject("fields"), consumer));
        }
    }

    private static void walk(String entryKey, JSONObject fields, BiConsumer<String, Map.Entry<String, JSONObject>> consumer) {
        if (fields != null) {
            fields.forEach((key, value) -> consumer.accept(entryKey, new AbstractMap.SimpleEntry<>(key, fieldSpec(value))));
        }
    }

    public static String getIdByNumber(String number, MetaCategory category) {
        return load(number) == null ? null : number;
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        return readMeta(id, category);
    }

    public static Object readMeta(String id, MetaCategory category) {
        JSONObject meta = load(id);
        if (meta == null) {
            return null;
        }
        return category == MetaCategory.Entity ? entityMetadata(meta) : formMetadata(meta);
    }

    private static EntityMetadata entityMetadata(JSONObject meta) {
        EntityMetadata metadata = new EntityMetadata();
        metadata.setKey(meta.getString("number"));
        metadata.setModelType(meta.getString("modelType"));
        metadata.setParentId(meta.getString("parent"));
        forEachField(meta, (entryKey, field) -> {
            JSONObject spec = field.getValue();
            String type = spec.getString("type");
            Field<?> item = "daterange".equals(type) ? new DateRangeField() : "timerange".equals(type) ? new TimeRangeField() : new Field<Object>();
            if (item instanceof RangeField) {
                ((RangeField) item).setStartDateFieldKey(spec.getString("start"));
                ((RangeField) item).setEndDateFieldKey(spec.getString("end"));
            }
            item.setKey(field.getKey());
            item.setFeatures(new FieldFeatures(!Boolean.FALSE.equals(spec.getBoolean("import")), !Boolean.FALSE.equals(spec.getBoolean("export"))));
            metadata.getItems().add((EntityItem<?>) item);
        });
        return metadata;
    }

    private static FormMetadata formMetadata(JSONObject meta) {
        FormMetadata metadata = new FormMetadata();
        Map<String, Integer> indexes = new HashMap<>();
        forEachField(meta, (entryKey, field) -> {
            FieldAp ap = new FieldAp();
            ap.setKey(field.getKey());
            ap.setId(field.getKey());
            ap.setParentId(entryKey);
            ap.setIndex(indexes.merge(String.valueOf(entryKey), 1, Integer::sum));
            metadata.getItems().add(ap);
        });
        return metadata;
    }
}
