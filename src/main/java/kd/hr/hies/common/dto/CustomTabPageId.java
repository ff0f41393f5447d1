/*
 * Pairs a tab page key with the id of the page shown in that tab. Unlike CustomTabPage it keeps
 * Object's equals and hashCode, so two instances with the same values are different map keys.
 */
package kd.hr.hies.common.dto;

import java.io.Serializable;

/**
 * 页签标识与页签中所显示表单的页面ID。
 */
public class CustomTabPageId implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tabPageKey;

    private String tabPageId;

    public CustomTabPageId() {
        super();
    }

    public CustomTabPageId(String tabPageKey, String tabPageId) {
        this.tabPageKey = tabPageKey;
        this.tabPageId = tabPageId;
    }

    public String getTabPageKey() {
        return tabPageKey;
    }

    public void setTabPageKey(String tabPageKey) {
        this.tabPageKey = tabPageKey;
    }

    public String getTabPageId() {
        return tabPageId;
    }

    public void setTabPageId(String tabPageId) {
        this.tabPageId = tabPageId;
    }
}
