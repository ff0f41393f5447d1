/*
 * Stand-in for the host platform: runtime entity types, built once from the metadata files that
 * MetadataDao reads. Every entity has an "id" primary key; every entry also has "seq", and a tree
 * entry "pid". An unknown number gives null.
 */
package kd.bos.entity;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.metadata.dao.MetadataDao;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    public static synchronized MainEntityType getDataEntityType(String number) {
        if (!TYPES.containsKey(number)) {
            TYPES.put(number, build(number));
        }
        return TYPES.get(number);
    }

    private static MainEntityType build(String number) {
        JSONObject meta = MetadataDao.load(number);
        if (meta == null) {
            return null;
        }
        String kind = meta.getString("kind");
        MainEntityType type;
        if ("query".equals(kind)) {
            QueryEntityType query = new QueryEntityType();
            query.setMainEntityType(getDataEntityType(meta.getString("main")));
            for (Object join : meta.getJSONArray("joins")) {
                query.getAllJoinEntityType().add(getDataEntityType((String) join));
            }
            type = query;
        } else {
            type = "basedata".equals(kind) ? new BasedataEntityType() : new MainEntityType();
        }
        describe(type, number, meta);
        type.setDBRouteKey(meta.getString("dbRoute"));
        type.setPrimaryKey(systemField("string".equals(meta.getString("pk")) ? new TextProp() : new LongProp(), "id"));
        Map<String, EntityType> entities = new HashMap<>();
        JSONObject entries = meta.getJSONObject("entries");
        if (entries != null) {
            for (String key : entries.keySet()) {
                JSONObject entryMeta = entries.getJSONObject(key);
                EntryType entry = newEntry(entryMeta.getString("type"));
                describe(entry, key, entryMeta);
                entry.setPrimaryKey(systemField(new LongProp(), "id"));
                entry.addProperty(systemField(new IntegerProp(), "seq"));
                if (entry instanceof TreeEntryType) {
                    entry.addProperty(systemField(new LongProp(), "pid"));
                }
                EntityType parent = entities.getOrDefault(entryMeta.getString("parent"), type);
                EntryProp entryProp = new EntryProp();
                entryProp.setName(key);
                entryProp.setDisplayName(entry.getDisplayName());
                entryProp.setItemType(entry);
                parent.addProperty(entryProp);
                entry.setParent(parent);
                type.addEntity(entry);
                entities.put(key, entry);
            }
        }
        MetadataDao.forEachField(meta, (entryKey, field) -> addField(entryKey == null ? type : entities.get(entryKey), field.getKey(), field.getValue()));
        if (type instanceof BasedataEntityType) {
            BasedataEntityType basedata = (BasedataEntityType) type;
            basedata.setNumberProperty(meta.getString("numberProperty") != null ? meta.getString("numberProperty") : type.getFields().containsKey("number") ? "number" : null);
            basedata.setNameProperty(meta.getString("nameProperty") != null ? meta.getString("nameProperty") : type.getFields().containsKey("name") ? "name" : null);
        }
        return type;
    }

    private static void describe(EntityType entity, String key, JSONObject meta) {
        entity.setName(key);
        entity.setAlias(meta.getString("table"));
        entity.setDisplayName(new LocaleString(meta.getString("name") == null ? key : meta.getString("name")));
    }

    private static EntryType newEntry(String type) {
        switch (String.valueOf(type)) {
            case "subentry":
                return new SubEntryType();
            case "treeentry":
                return new TreeEntryType();
            case "linkentry":
                return new LinkEntryType();
            case "nameversionentry":
                return new NameVersionEntryType();
            default:
                return new EntryType();
        }
    }

    private static FieldProp systemField(FieldProp property, String name) {
        property.setName(name);
        property.setSysField(true);
        return property;
    }

    private static void addField(EntityType entity, String key, JSONObject spec) {
        String type = String.valueOf(spec.getString("type"));
        if ("daterange".equals(type) || "timerange".equals(type)) {
            addField(entity, spec.getString("start"), MetadataDao.fieldSpec("date"));
            addField(entity, spec.getString("end"), MetadataDao.fieldSpec("date"));
            return;
        }
        boolean mustInput = Boolean.TRUE.equals(spec.getBoolean("mustInput"));
        DynamicProperty property;
        switch (type) {
            case "multilang":
                property = new MuliLangTextProp();
                break;
            case "boolean":
                property = new BooleanProp();
                break;
            case "long":
                property = new LongProp();
                break;
            case "integer":
                property = new IntegerProp();
                break;
            case "date":
                property = new DateProp();
                break;
            case "attachment":
                property = new AttachmentProp();
                break;
            case "flex":
                FlexProp flex = new FlexProp();
                flex.setBasePropertyKey(spec.getString("base"));
                property = flex;
                break;
            case "itemclass":
                ItemClassProp itemClass = new ItemClassProp();
                itemClass.setTypePropName(spec.getString("typeProp"));
                property = itemClass;
                break;
            case "basedata":
                BasedataProp basedata = new BasedataProp();
                basedata.setBaseEntityId(spec.getString("ref"));
                basedata.setMustInput(mustInput);
                property = basedata;
                break;
            case "mulbasedata":
                MulBasedataProp mulBasedata = new MulBasedataProp();
                mulBasedata.setMustInput(mustInput);
                property = mulBasedata;
                break;
            default:
                property = new TextProp();
        }
        if (property instanceof FieldProp) {
            ((FieldProp) property).setMustInput(mustInput);
        }
        property.setName(key);
        property.setAlias("f" + key);
        property.setDisplayName(new LocaleString(spec.getString("name") == null ? key : spec.getString("name")));
        entity.addProperty(property);
    }
}
