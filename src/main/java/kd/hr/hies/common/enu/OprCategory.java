/*
 * Maps operation type codes, such as "new" or "export_from_list", to enum constants and back. A
 * static map keyed by each constant's value serves tranEnum, which passes an unknown code to
 * HRAssert. The is-methods bypass that map and test a raw code directly against one constant's
 * value.
 */
package kd.hr.hies.common.enu;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.hr.hbp.common.util.HRAssert;
import kd.hr.hies.common.constant.PageFieldKey;

/**
 * 操作类型
 */
public enum OprCategory implements PageFieldKey {

    /**
     * 新增
     */
    NEW("new"),

    /**
     * 更新
     */
    UPDATE("update"),

    /**
     * 删除
     */
    DELETE("delete"),

    /**
     * 更新并新增
     */
    UPDATE_AND_NEW("updateandnew"),

    /**
     * 列表导出
     */
    EXPORT_FROM_LIST("export_from_list"),

    /**
     * 选择列表导出
     */
    EXPORT_FROM_SELECTLIST("export_from_selectlist"),

    /**
     * 导出模板导出
     */
    EXPORT_FROM_EXPTTPL("export_from_expttpl"),

    /**
     * 导入模板导出
     */
    EXPORT_FROM_IMPTTPL("export_from_impttpl");

    private final String value;

    /**
     * The map is built once when the class loads, after the constants already exist.
     * Collectors.toMap throws on a repeated key, so two constants sharing one value would make
     * class initialization fail.
     */
    private static final Map<String, OprCategory> cache = Arrays.stream(OprCategory.values())
            .collect(Collectors.toMap(OprCategory::getValue, Function.identity()));

    OprCategory(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static String pageFieldKey() {
        return "oprcategory";
    }

    /**
     * Lookup is exact and case-sensitive: "update" gives UPDATE, while "Update" finds no entry. In
     * that case the null result goes to HRAssert.notNull, with the offending code included in the
     * message.
     */
    public static OprCategory tranEnum(String type) {
        OprCategory oprCategory = cache.get(type);
        HRAssert.notNull(oprCategory, String.format(
                "type[%s] is err, please check!for details, please see kd.hr.impt.common.enu.OprCategory", type));
        return oprCategory;
    }

    /**
     * Calls equals on the constant's value rather than on the argument, so a null argument returns
     * false instead of throwing.
     */
    public static boolean isNew(String oprCategory) {
        return NEW.getValue().equals(oprCategory);
    }

    public static boolean isUpdate(String oprCategory) {
        return UPDATE.getValue().equals(oprCategory);
    }

    public static boolean isDelete(String oprCategory) {
        return DELETE.getValue().equals(oprCategory);
    }

    public static boolean isUpdateAndNew(String oprCategory) {
        return UPDATE_AND_NEW.getValue().equals(oprCategory);
    }

    public static boolean isExportByExptpl(String oprCategory) {
        return EXPORT_FROM_EXPTTPL.getValue().equals(oprCategory);
    }

    public static boolean isExportByImptpl(String oprCategory) {
        return EXPORT_FROM_IMPTTPL.getValue().equals(oprCategory);
    }

    public static boolean isExportByList(String oprCategory) {
        return EXPORT_FROM_LIST.getValue().equals(oprCategory);
    }
}
