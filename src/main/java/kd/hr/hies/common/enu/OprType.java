/*
 * Import and export operation types, each with the lower-case text stored for it. tranEnum reads
 * that text back into the constant.
 */
package kd.hr.hies.common.enu;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.hr.hbp.common.util.HRAssert;

/**
 * 操作类型：导入、导出
 */
public enum OprType {

    IMPORT("import"),
    EXPORT("export");

    private final String value;

    private static final Map<String, OprType> cache = Arrays.stream(OprType.values())
            .collect(Collectors.toMap(OprType::getValue, Function.identity()));

    OprType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Matches the stored text, not the constant name. "export" gives EXPORT, but "EXPORT" is not
     * in the map and fails HRAssert.notNull.
     */
    public static OprType tranEnum(String type) {
        OprType result = cache.get(type);
        HRAssert.notNull(result, String.format("type[%s] is err, please check!", type));
        return result;
    }
}
