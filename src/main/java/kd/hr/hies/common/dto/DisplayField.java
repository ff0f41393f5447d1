/*
 * One row of the display-name setup, passed to DisplayFieldPlugin as part of a JSON array.
 */
package kd.hr.hies.common.dto;

import java.io.Serializable;

/**
 * 显示名称配置的一行：字段编码、字段名称和自定义显示名称。
 */
public class DisplayField implements Serializable {

    private static final long serialVersionUID = 1L;

    private String number;

    private String name;

    /**
     * Either plain text or a serialized multilingual text starting with "{", which
     * DisplayFieldPlugin turns back into a LocaleString.
     */
    private String displayName;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
