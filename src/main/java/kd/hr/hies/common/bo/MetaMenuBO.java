/*
 * Serializable carrier for a business form's menu data: five string identifiers with plain getters
 * and setters. Nothing is checked, so any field may be null or empty.
 */
package kd.hr.hies.common.bo;

import java.io.Serializable;

/**
 * 业务表单的菜单信息。
 */
public class MetaMenuBO implements Serializable {

    /**
     * The serialization version is fixed. If fields are added while it stays 1, older serialized
     * forms still read, with the added fields left null.
     */
    private static final long serialVersionUID = 1L;

    private String bizAppId;

    private String menuItemId;

    private String formId;

    private String appId;

    private String serviceAppId;

    public String getBizAppId() {
        return bizAppId;
    }

    public void setBizAppId(String bizAppId) {
        this.bizAppId = bizAppId;
    }

    public String getMenuItemId() {
        return menuItemId;
    }

    public void setMenuItemId(String menuItemId) {
        this.menuItemId = menuItemId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getServiceAppId() {
        return serviceAppId;
    }

    public void setServiceAppId(String serviceAppId) {
        this.serviceAppId = serviceAppId;
    }
}
