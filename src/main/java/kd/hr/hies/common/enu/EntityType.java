/*
 * Three entity types, each keyed by its own upper-case code. tranEnum turns a stored code back
 * into the constant.
 */
package kd.hr.hies.common.enu;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.hr.hbp.common.util.HRAssert;

/**
 * 实体类型：单实体、多实体单页签、多实体多页签
 */
public enum EntityType {

    SE("SE"),
    MESS("MESS"),
    MEMS("MEMS");

    private final String value;

    /**
     * The enum constants exist before this static field is initialized, so values() is complete
     * here. A duplicated code would make toMap throw during class initialization.
     */
    private static final Map<String, EntityType> cache = Arrays.stream(EntityType.values())
            .collect(Collectors.toMap(EntityType::getValue, Function.identity()));

    EntityType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The lookup is exact. "MESS" gives MESS, while "mess" or null gives null and fails
     * HRAssert.notNull with a message naming the text.
     */
    public static EntityType tranEnum(String type) {
        EntityType result = cache.get(type);
        HRAssert.notNull(result, String.format("type[%s] is err, please check!", type));
        return result;
    }
}
