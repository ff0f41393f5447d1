/*
 * Mutable tab page value. It is built empty and filled by setters, or given both parts in the
 * constructor.
 */
package kd.hr.hies.common.dto;

import java.io.Serializable;
import java.util.Objects;

/**
 * 实体页签：页签标识（实体ID）和页签名称。作为 Map 的键使用，相等性由两个字段决定。
 */
public class CustomTabPage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tabPageKey;

    private String tabPageName;

    public CustomTabPage() {
        super();
    }

    public CustomTabPage(String tabPageKey, String tabPageName) {
        this.tabPageKey = tabPageKey;
        this.tabPageName = tabPageName;
    }

    public String getTabPageKey() {
        return tabPageKey;
    }

    public void setTabPageKey(String tabPageKey) {
        this.tabPageKey = tabPageKey;
    }

    public String getTabPageName() {
        return tabPageName;
    }

    public void setTabPageName(String tabPageName) {
        this.tabPageName = tabPageName;
    }

    /**
     * Two pages are equal when key and name both match, each compared null-safely, so two pages
     * with a null key and a null name are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CustomTabPage)) {
            return false;
        }
        CustomTabPage that = (CustomTabPage) o;
        return Objects.equals(tabPageKey, that.tabPageKey) && Objects.equals(tabPageName, that.tabPageName);
    }

    /**
     * Hashes the same two fields as equals. Changing either through a setter after the object is
     * used as a HashMap key leaves that entry unreachable.
     */
    @Override
    public int hashCode() {
        return Objects.hash(tabPageKey, tabPageName);
    }
}
