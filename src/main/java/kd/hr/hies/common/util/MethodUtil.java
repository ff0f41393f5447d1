/*
 * Small shared helpers: the app-cache path of a task's runtime values, and the number and name
 * properties of a base-data entity with their display texts.
 */
package kd.hr.hies.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.IBasedataField;

public class MethodUtil {

    /**
     * 任务运行数据在应用缓存中的路径，例如任务 1001 导入的进度为 "import/1001/processing"。
     */
    public static String getTaskCachePath(String taskId, String importType, String suffix) {
        // Plain concatenation with no checks, so a null part appears as the text "null" in the
        // path.
        return importType + "/" + taskId + "/" + suffix;
    }

    /**
     * 基础资料的编码属性和名称属性，键为 "number" 和 "name"；不是基础资料或没有该属性时值为 null。
     */
    public static Map<String, Object> getBdMainProp(String entityId) {
        Map<String, Object> mainProp = new HashMap<>(2);
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityId);
        // instanceof is also false for a null type, so an unknown entity, or one that is not base
        // data, yields an empty map rather than keys with null values.
        if (type instanceof BasedataEntityType) {
            mainProp.put("number", ((BasedataEntityType) type).getNumberProperty());
            mainProp.put("name", ((BasedataEntityType) type).getNameProperty());
        }
        return mainProp;
    }

    /**
     * 基础资料字段所引用资料的编码属性和名称属性的显示名称，键为 "number" 和 "name"。
     */
    public static Map<String, String> getBdNumberNameText(IDataEntityProperty property) {
        Map<String, String> texts = new HashMap<>(2);
        // The property must be a base-data field; any other kind fails this cast with a
        // ClassCastException.
        MainEntityType type = ((IBasedataField) property).getComplexType();
        Map<String, Object> mainProp = getBdMainProp(type.getName());
        for (Map.Entry<String, Object> entry : mainProp.entrySet()) {
            // A null property name, or a name the type does not have, is skipped. The result may
            // therefore hold one key, both keys or none.
            DynamicProperty prop = entry.getValue() == null ? null : type.getProperty((String) entry.getValue());
            if (prop != null) {
                // Uses the localized display name, or falls back to the property name when none is
                // set.
                texts.put(entry.getKey(), prop.getDisplayName() == null ? prop.getName() : prop.getDisplayName().getLocaleValue());
            }
        }
        return texts;
    }
}
