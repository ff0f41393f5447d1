/*
 * Template types whose code, read through getCode, equals the constant name.
 */
package kd.hr.hies.common.enu;

/**
 * 模板类型：导入模板、导出模板
 */
public enum TemplateTypeEnum {

    IMPT("IMPT"),
    EXPT("EXPT");

    private final String value;

    TemplateTypeEnum(String value) {
        this.value = value;
    }

    public String getCode() {
        return value;
    }
}
