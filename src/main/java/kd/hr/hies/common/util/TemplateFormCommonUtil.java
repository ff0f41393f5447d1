/*
 * Drives a tabbed template-field configuration form: each entity gets a tab page in the "objtabap"
 * tab control, and the "hies_tplfieldconf" form is shown inside that tab. Two page-cache entries,
 * "tabPage" and "tabPageId", hold JSON maps from tab key to the tab descriptor and to the shown
 * child page id. addTabPage builds the tab, caches its descriptor and opens the child form, and
 * showFormInContainer then caches the child page id. refreshTabPage and clearDisplayName later use
 * that id to reach the child view and edit its "treeentryentity" rows; the removal methods delete
 * tabs, drop cached descriptors and reactivate the main entity's tab. Other helpers read the
 * parent model's "entity", "entityrelation" and "tpltreeentryentity" data to build per-entity
 * comma-joined field lists and to copy child edits back to the parent entry.
 */
package kd.hr.hies.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.field.ComboItem;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.util.SerializationUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.common.dto.CustomTabPage;
import kd.hr.hies.common.dto.CustomTabPageId;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 模板字段配置打开列表对公共方法
 */
public class TemplateFormCommonUtil {

    // 是否引入
    public static String getResIfImportTip() {
        // Looks the text up by resource id and project key through ResManager, which supplies the
        // localized form and uses the literal given here as the default.
        return ResManager.loadKDString("是否引入", "TemplateFieldUtil_1", "hrmp-hies-import");
    }

    // 是否引出
    public static String getResIfExportTip() {
        return ResManager.loadKDString("是否引出", "TemplateFieldUtil_2", "hrmp-hies-import");
    }

    /**
     * @Description 获取指定单据体行列ID集合
     * @Return java.util.Set<java.lang.String>
     */
    public static Set<String> getAllListIdSet(IDataModel iDataModel, String listKey, String idPropertyName) {
        // Using a set means an id that appears on several rows is returned once.
        Set<String> idSet = new HashSet<>();
        int listRowCount = iDataModel.getEntryRowCount(listKey);
        String id = null;
        // Rows are read from the entry collection directly, bounded by the model's row count for
        // the same entry key.
        DynamicObjectCollection entryEntity = iDataModel.getEntryEntity(listKey);
        for (int index = 0; index < listRowCount; index++) {
            Object value = entryEntity.get(index).get(idPropertyName);
            // The id column may hold a plain string, a referenced data object (its primary key is
            // used) or a Long; all three forms are converted to a string so the set compares them
            // alike.
            if (value instanceof String) {
                id = (String) value;
            } else if (value instanceof DynamicObject) {
                id = ((DynamicObject) value).getPkValue().toString();
            } else if (value instanceof Long) {
                id = value.toString();
            }
            // Empty ids are left out, so a row with an empty string id adds nothing.
            if (!StringUtils.isEmpty(id)) {
                idSet.add(id);
            }
        }
        return idSet;
    }

    /**
     * Builds a map from each row's "number" column to the JSON form of that row's localized
     * property; if two rows share a number, the later row's value replaces the earlier one.
     */
    public static Map<String, String> getAllListPropSet(IDataModel iDataModel, String listKey, String propertyName) {
        Map<String, String> propMap = Maps.newHashMapWithExpectedSize(16);
        int listRowCount = iDataModel.getEntryRowCount(listKey);
        DynamicObjectCollection entryEntity = iDataModel.getEntryEntity(listKey);
        for (int index = 0; index < listRowCount; index++) {
            String key = (String) entryEntity.get(index).get("number");
            OrmLocaleValue display = (OrmLocaleValue) entryEntity.get(index).get(propertyName);
            // The localized value is stored as a JSON string, so every language in the value
            // travels in one string rather than only the current language.
            propMap.put(key, SerializationUtils.toJsonString(display));
        }
        return propMap;
    }

    /**
     * @Description 新增页签
     */
    public static void addTabPage(IFormView formView, CustomTabPage tabPage, String number, boolean isImport,
                                  boolean isDownloadCond, Boolean isOpen, Boolean isClear, Boolean canEdit,
                                  Boolean baseCanEdit, String uniqueval,
                                  Map<String, LinkedHashMap<String, Object>> dataMap,
                                  OperationStatus operationStatus) {
        // The tab page is built as metadata first (a TabPageAp containing one FlexPanelAp) and
        // then turned into a runtime control that is appended to the "objtabap" container.
        Container container = (Container) formView.getControl("objtabap");
        TabPageAp tabPageAp = new TabPageAp();
        // The tab page id and key are both the descriptor's tab page key; that key is later the
        // target container for the child form and the key in both page caches.
        tabPageAp.setId(tabPage.getTabPageKey());
        tabPageAp.setKey(tabPage.getTabPageKey());
        tabPageAp.setName(new LocaleString(tabPage.getTabPageName()));
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        // The inner panel key is the tab key plus KEY_PANEL_SUFFIX, so tab "abc" gets panel
        // "abcpanel".
        flexPanelAp.setKey(tabPage.getTabPageKey() + KEY_PANEL_SUFFIX);
        flexPanelAp.setId(tabPage.getTabPageKey() + KEY_PANEL_SUFFIX);
        flexPanelAp.createControl();
        tabPageAp.getItems().add(flexPanelAp);
        container.addControls(Lists.newArrayList(tabPageAp.createControl()));
        // The container is refreshed before the child form is shown, so the new tab exists on the
        // client when the form is targeted into it.
        formView.updateView("objtabap");
        // These parameters are handed to the child form through its show parameter; the data map
        // is passed as a JSON string and the remaining values as given.
        Map<String, Object> customParams = Maps.newHashMapWithExpectedSize(10);
        customParams.put("entityId", number);
        customParams.put("isImport", isImport);
        customParams.put("isOpen", isOpen);
        customParams.put("isClear", isClear);
        customParams.put("canEdit", canEdit);
        customParams.put("baseCanEdit", baseCanEdit);
        customParams.put("isDownloadCond", isDownloadCond);
        customParams.put("mainentityuniqueval", uniqueval);
        customParams.put("datamap", JSON.toJSONString(dataMap));
        customParams.put("operationStatus", operationStatus);
        // 缓存当前选项卡
        putTabPageToCache(formView, tabPage);
        showFormInContainer(formView, "hies_tplfieldconf", tabPage.getTabPageKey(), customParams);
    }

    /**
     * @Description 刷新页签
     */
    public static void refreshTabPage(IFormView parentView, String tabPageKey, String mustInputField, String cancelUnique, Boolean isEnable) {
        // If the page-id cache has no entry for this key, customTabPageId is null and the whole
        // method does nothing.
        CustomTabPageId customTabPageId = getTabPageIdCache(parentView, tabPageKey);
        IDataModel parentModel = parentView.getModel();
        String value = (String) parentModel.getValue("tmpltype");
        // Import mode holds only when the parent's "tmpltype" equals "IMPT" ignoring case; in any
        // other mode the unique and cancel lists are not applied.
        boolean isImport = "IMPT".equalsIgnoreCase(value);
        if (ObjectUtils.isNotEmpty(customTabPageId)) {
            // The cached page id identifies the child form shown inside the tab, giving access to
            // its view and model.
            IFormView childView = parentView.getView(customTabPageId.getTabPageId());
            IDataModel model = childView.getModel();
            DynamicObjectCollection dynColl = model.getEntryEntity("treeentryentity");

            for (int i = 0; i < dynColl.size(); i++) {
                DynamicObject dyn = dynColl.get(i);
                String fieldNumber = (String) dyn.get("fieldnumber");
                String fieldName = (String) dyn.get("fieldname");
                // Rows with a blank field name are treated as parent nodes and have five
                // description and attribute columns locked.
                if (isParentNode(fieldName)) {
                    childView.setEnable(Boolean.FALSE, i, "entitydescription", "displayname", "fieldimportdesc", "imptattr", "exptattr");
                }
                // Rows with a blank field number skip both list checks, which also keeps the empty
                // pieces produced by comma-joined lists from matching.
                if (!StringUtils.isBlank(fieldNumber)) {
                    // A field named in the must-input list is forced to be imported and mandatory;
                    // whether the user may change those two flags follows isEnable.
                    if (isUniqueval(mustInputField, fieldNumber) && isImport) {
                        model.setValue("isimport", Boolean.TRUE, i);
                        model.setValue("ismustinput", Boolean.TRUE, i);
                        childView.setEnable(isEnable, i, "ismustinput", "isimport");
                    }
                    // The cancel check runs second, so a field named in both lists ends up not
                    // imported, not mandatory and editable.
                    if (isCancelUnique(cancelUnique, fieldNumber) && isImport) {
                        model.setValue("ismustinput", Boolean.FALSE, i);
                        model.setValue("isimport", Boolean.FALSE, i);
                        childView.setEnable(true, i, "ismustinput", "isimport");
                    }
                }
            }
            // After the flags change, the per-row lock rules are applied again so import-dependent
            // columns follow the new isimport values.
            refreshChildEntryFieldDisplay(childView);
            // The child view's pending changes are pushed to the client through the parent view.
            parentView.sendFormAction(childView);
        }
    }

    /**
     * 是否父节点
     */
    private static boolean isParentNode(String fieldName) {
        // Only a blank field name marks a parent node; the field number plays no part.
        return StringUtils.isBlank(fieldName);
    }

    /**
     * 清空对照值名称
     */
    public static void clearDisplayName(IFormView parentView, String tabPageKey) {
        CustomTabPageId customTabPageId = getTabPageIdCache(parentView, tabPageKey);
        if (ObjectUtils.isNotEmpty(customTabPageId)) {
            // The child view is reached through the page id cached when its form was shown in the
            // tab.
            IFormView childView = parentView.getView(customTabPageId.getTabPageId());
            IDataModel model = childView.getModel();
            DynamicObjectCollection dynColl = model.getEntryEntity("treeentryentity");
            // Both columns are cleared on every row inside beginInit/endInit, and the entry is
            // redrawn afterwards with updateView.
            model.beginInit();
            for (int i = 0; i < dynColl.size(); i++) {
                model.setValue("entitydescription", "", i);
                model.setValue("displayname", "", i);
            }
            model.endInit();
            childView.updateView("treeentryentity");
            parentView.sendFormAction(childView);
        }
    }


    /**
     * 是否唯一性字段
     **/
    private static boolean isUniqueval(String mainentityuniqueval, String fieldNumber) {
        // Splits the comma-joined list and compares each item exactly with the field number,
        // without trimming; for example "number,name" matches "name" but not "nam". A blank list
        // never matches.
        boolean isUniqueval = false;
        if (kd.bos.dataentity.utils.StringUtils.isNotBlank(mainentityuniqueval)) {
            String[] split = mainentityuniqueval.split(",");
            List<String> uniquevalList = Arrays.asList(split);
            if (uniquevalList.contains(fieldNumber)) {
                isUniqueval = true;
            }
        }
        return isUniqueval;
    }

    /**
     * 是否取消唯一性字段
     **/
    private static boolean isCancelUnique(String cancelUnique, String fieldNumber) {
        // Same exact comma-split match as isUniqueval, applied to the list of fields whose
        // uniqueness is being cancelled.
        boolean isCancelUnique = false;
        if (kd.bos.dataentity.utils.StringUtils.isNotBlank(cancelUnique)) {
            String[] split = cancelUnique.split(",");
            List<String> uniquevalList = Arrays.asList(split);
            if (uniquevalList.contains(fieldNumber)) {
                isCancelUnique = true;
            }
        }
        return isCancelUnique;
    }

    /**
     * @Description 页签打开表单
     */
    public static void showFormInContainer(IFormView formView, String formId, String containerKey,
                                           Map<String, Object> customParams) {
        // The show parameter is created from a map holding only the form id; all other settings
        // are applied to the resulting object.
        Map<String, Object> param = Maps.newHashMapWithExpectedSize(1);
        param.put("formId", formId);
        FormShowParameter showParameter = FormShowParameter.createFormShowParameter(param);
        // Custom parameters are set only when the map is non-empty, so an empty or null map leaves
        // the show parameter's defaults.
        if (!CollectionUtils.isEmpty(customParams)) {
            showParameter.setCustomParams(customParams);
        }
        // InContainer with the tab key as target makes the form render inside that tab page rather
        // than in a new window.
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(containerKey);
        formView.showForm(showParameter);
        // 缓存当前选项卡Id
        putTabPageIdToCache(formView, new CustomTabPageId(containerKey, showParameter.getPageId()));
    }

    /**
     * @Description 删除页签
     */
    public static void removeTabPage(IFormView view, String tabPageKey) {
        Tab tab = (Tab) view.getControl("objtabap");
        // The control is removed first, then its descriptor is dropped from the "tabPage" cache,
        // and the main entity tab is activated so focus does not stay on the deleted tab.
        tab.deleteControls(tabPageKey);
        removeTabPageCache(view, tabPageKey);
        activeMainEntityTabPage(view);
    }

    /**
     * @Description 删除页签和单据体数据
     */
    public static void removeTabPageAndEntry(IFormView view, String tabPageKey) {
        Tab tab = (Tab) view.getControl("objtabap");
        tab.deleteControls(tabPageKey);
        removeTabPageCache(view, tabPageKey);
        activeMainEntityTabPage(view);
        //删除单据体
        IDataModel model = view.getModel();
        int rows = model.getEntryRowCount("tpltreeentryentity");
        // Rows are scanned from last to first so deleting a row does not shift the indexes of rows
        // still to be checked.
        for (int i = rows - 1; i >= 0; i--) {
            String id = model.getValue("childentity", i).toString();
            if (id.equals(tabPageKey)) {
                model.deleteEntryRow("tpltreeentryentity", i);
            }
        }
    }

    /**
     * @Description 删除全部页签
     */
    public static void removeAllTabPage(IFormView formView) {
        IDataModel model = formView.getModel();
        // The loop walks a freshly parsed copy of the cache, so removeTabPage rewriting the
        // "tabPage" cache entry does not disturb the iteration; tabs are removed in the order they
        // were cached.
        LinkedHashMap<String, CustomTabPage> tabPageCache = getTabPageCache(formView);
        for (Map.Entry<String, CustomTabPage> customTabPageEntry : tabPageCache.entrySet()) {
            String key = customTabPageEntry.getKey();
            removeTabPage(formView, key);
        }
        // After all tabs are gone, both the template tree entry and the entity relation entry are
        // emptied inside beginInit/endInit.
        model.beginInit();
        model.deleteEntryData("tpltreeentryentity");
        model.deleteEntryData("entityrelation");
        model.endInit();
    }

    /**
     * @Description 删除全部页签(不包含：单据体数据)
     */
    public static void removeAllTabPageExEntity(IFormView formView) {
        LinkedHashMap<String, CustomTabPage> tabPageCache = getTabPageCache(formView);
        for (Map.Entry<String, CustomTabPage> customTabPageEntry : tabPageCache.entrySet()) {
            String key = customTabPageEntry.getKey();
            removeTabPage(formView, key);
        }
    }

    /**
     * @Description 删除全部页签（不包含单据体数据）
     */
    public static void removeTabPage(IFormView formView) {
        LinkedHashMap<String, CustomTabPage> tabPageCache = getTabPageCache(formView);
        for (Map.Entry<String, CustomTabPage> customTabPageEntry : tabPageCache.entrySet()) {
            String key = customTabPageEntry.getKey();
            removeTabPage(formView, key);
        }
    }

    /**
     * @Description 获取所有的实体
     */
    public static LinkedHashMap<String, String> getAllEntity(IFormView formView) {
        // Keys have the form "id:number" and values are the entity name, so an entity with id
        // "123" and number "abc" becomes "123:abc"; the main entity comes first and related
        // entities follow in row order.
        LinkedHashMap<String, String> objectMap = new LinkedHashMap<>(16);
        DynamicObject mainDyObj = (DynamicObject) formView.getModel().getValue("entity");
        if (Objects.nonNull(mainDyObj)) {
            objectMap.put(mainDyObj.getString("id") + ":" + mainDyObj.getString("number"), mainDyObj.getString("name"));
        }
        DynamicObjectCollection subEntityCollection = formView.getModel().getEntryEntity("entityrelation");
        if (subEntityCollection.size() > 0) {
            // Relation rows without a related entity are skipped; a related entity whose id and
            // number match an earlier key replaces that key's name and keeps its position.
            subEntityCollection.stream().filter(entityDynamicObject -> Objects.nonNull(entityDynamicObject.get("rentity"))).forEach(entityDynamicObject -> {
                objectMap.put(((DynamicObject) entityDynamicObject.get("rentity")).getString("id") + ":" + ((DynamicObject) entityDynamicObject.get("rentity")).getString("number"), ((DynamicObject) entityDynamicObject.get("rentity")).getString("name"));
            });
        }
        return objectMap;
    }

    /**
     * @Description 缓存当前选项卡
     */
    public static void putTabPageToCache(IFormView formView, CustomTabPage tabPage) {
        // The cache holds one JSON string for the whole map, so each write reads, changes and
        // rewrites the full map.
        String cacheTabPage = formView.getPageCache().get("tabPage");
        LinkedHashMap<String, CustomTabPage> tabPageMap;
        if (kd.bos.dataentity.utils.StringUtils.isBlank(cacheTabPage)) {
            tabPageMap = new LinkedHashMap<>();
            tabPageMap.put(tabPage.getTabPageKey(), tabPage);
        } else {
            // Parsing with a TypeReference yields a LinkedHashMap of CustomTabPage values, keeping
            // insertion order; putting an existing key replaces its descriptor without moving it.
            tabPageMap = JSON.parseObject(cacheTabPage, new TypeReference<LinkedHashMap<String, CustomTabPage>>() {
            });
            tabPageMap.put(tabPage.getTabPageKey(), tabPage);
        }
        formView.getPageCache().put("tabPage", JSON.toJSONString(tabPageMap));
    }

    /**
     * @Description 缓存当前选项卡Id
     */
    public static void putTabPageIdToCache(IFormView formView, CustomTabPageId tabPageId) {
        // Same read-modify-write pattern as putTabPageToCache, under the "tabPageId" key, mapping
        // tab key to the container key and shown page id.
        String cacheTabPage = formView.getPageCache().get("tabPageId");
        LinkedHashMap<String, CustomTabPageId> tabPageMap;
        if (kd.bos.dataentity.utils.StringUtils.isBlank(cacheTabPage)) {
            tabPageMap = new LinkedHashMap<>();
            tabPageMap.put(tabPageId.getTabPageKey(), tabPageId);
        } else {
            tabPageMap = JSON.parseObject(cacheTabPage, new TypeReference<LinkedHashMap<String, CustomTabPageId>>() {
            });
            tabPageMap.put(tabPageId.getTabPageKey(), tabPageId);
        }
        formView.getPageCache().put("tabPageId", JSON.toJSONString(tabPageMap));
    }

    /**
     * @Description 获取当前所有选项卡
     */
    public static LinkedHashMap<String, CustomTabPage> getTabPageCache(IFormView formView) {
        // Returns a new map on each call, parsed from the cache or empty when nothing is cached,
        // so changes to it are not stored unless written back.
        String cacheTabPage = formView.getPageCache().get("tabPage");
        LinkedHashMap<String, CustomTabPage> tabPageMap;
        if (kd.bos.dataentity.utils.StringUtils.isBlank(cacheTabPage)) {
            tabPageMap = new LinkedHashMap<>();
        } else {
            tabPageMap = JSON.parseObject(cacheTabPage, new TypeReference<LinkedHashMap<String, CustomTabPage>>() {
            });
        }
        return tabPageMap;
    }

    /**
     * @Description 获取当前所有选项卡Id
     */
    public static LinkedHashMap<String, CustomTabPageId> getTabPageIdCache(IFormView formView) {
        // Returns every cached page-id entry as a new map, empty when the cache key is blank.
        String cacheTabPage = formView.getPageCache().get("tabPageId");
        LinkedHashMap<String, CustomTabPageId> tabPageMap;
        if (kd.bos.dataentity.utils.StringUtils.isBlank(cacheTabPage)) {
            tabPageMap = new LinkedHashMap<>();
        } else {
            tabPageMap = JSON.parseObject(cacheTabPage, new TypeReference<LinkedHashMap<String, CustomTabPageId>>() {
            });
        }
        return tabPageMap;
    }

    /**
     * @Description 获取指定选项卡Id
     */
    public static CustomTabPageId getTabPageIdCache(IFormView formView, String tabPageIdKey) {
        // Returns null when the key is absent or nothing is cached, which refreshTabPage and
        // clearDisplayName treat as "no child form open".
        String cacheTabPage = formView.getPageCache().get("tabPageId");
        LinkedHashMap<String, CustomTabPageId> tabPageMap;
        if (kd.bos.dataentity.utils.StringUtils.isBlank(cacheTabPage)) {
            tabPageMap = new LinkedHashMap<>();
        } else {
            tabPageMap = JSON.parseObject(cacheTabPage, new TypeReference<LinkedHashMap<String, CustomTabPageId>>() {
            });
        }
        return tabPageMap.get(tabPageIdKey);
    }

    /**
     * @Description 移除当前选项卡
     */
    public static void removeTabPageCache(IFormView formView, String tabPageKey) {
        // Only the "tabPage" descriptor map is changed here; a blank cache is written back as an
        // empty JSON map.
        String cacheTabPage = formView.getPageCache().get("tabPage");
        LinkedHashMap<String, CustomTabPage> tabPageMap;
        if (kd.bos.dataentity.utils.StringUtils.isBlank(cacheTabPage)) {
            tabPageMap = new LinkedHashMap<>();
        } else {
            tabPageMap = JSON.parseObject(cacheTabPage, new TypeReference<LinkedHashMap<String, CustomTabPage>>() {
            });
            tabPageMap.remove(tabPageKey);
        }
        formView.getPageCache().put("tabPage", JSON.toJSONString(tabPageMap));
    }

    /**
     * @Description 激活选项卡
     */
    public static void activeTabPage(IFormView formView, String tabPageKey) {
        Tab tab = (Tab) formView.getControl("objtabap");
        tab.activeTab(tabPageKey);
    }

    /**
     * @Description 激活主实体选项卡
     */
    public static void activeMainEntityTabPage(IFormView formView) {
        // The main entity's tab is expected to use the main entity's primary key string as its tab
        // key; if no main entity is set, no tab is activated.
        Tab tab = (Tab) formView.getControl("objtabap");
        IDataModel model = formView.getModel();
        DynamicObject mainDyObj = (DynamicObject) model.getValue("entity");
        if (Objects.nonNull(mainDyObj)) {
            tab.activeTab(mainDyObj.getPkValue().toString());
        }
    }


    /**
     * @Description 获取实体必录字段
     */
    public static String getEntityMustInputField(IDataModel model, String entityNumber) {
        //获取该实体的唯一性字段
        Map<String, Map<String, Object>> uniqueMap = getAllEntityUnique(model);
        // A missing entity yields an empty string for that part instead of failing.
        Map<String, Object> uniqueDataMap = uniqueMap.get(entityNumber);
        String uniqueVal = kd.bos.dataentity.utils.ObjectUtils.isEmpty(uniqueDataMap) ? "" : (String) uniqueDataMap.get("uniqueVal");
        //获取该实体的关联属性字段
        Map<String, Map<String, Object>> relationFieldMap = getAllEntityRelationField(model);
        Map<String, Object> relationFieldDataMap = relationFieldMap.get(entityNumber);
        String relationField = kd.bos.dataentity.utils.ObjectUtils.isEmpty(relationFieldDataMap) ? "" : (String) relationFieldDataMap.get("uniqueVal");
        // The two lists are joined with a comma, for example "number" and ",code," give
        // "number,,code,"; isUniqueval splits this and the empty pieces never match a non-blank
        // field number.
        return uniqueVal + "," + relationField;
    }

    /**
     * Collects the field numbers of parent entry rows belonging to the given entity whose field
     * name contains "*", each followed by a comma; for example "code" and "name" give
     * "code,name,", and no match gives "".
     */
    public static String getEntityMetaMustInputField(IDataModel model, String entityNumber) {
        DynamicObjectCollection dynColl = model.getEntryEntity("tpltreeentryentity");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dynColl.size(); i++) {
            DynamicObject dyn = dynColl.get(i);
            String fieldNumber = (String) dyn.get("fieldnumber");
            String fieldName = (String) dyn.get("fieldname");
            String childEntityNumber = (String) dyn.get("childentity");
            if (HRStringUtils.equals(childEntityNumber, entityNumber)) {
                Boolean isMustInput = !StringUtils.isBlank(fieldNumber) && fieldName.contains("*");
                if (isMustInput) {
                    sb.append(fieldNumber).append(",");
                }
            }
        }
        return sb.toString();
    }

    /**
     * @Description 获取各实体唯一属性字段
     */
    public static Map<String, Map<String, Object>> getAllEntityUnique(IDataModel model) {
        // Maps entity number to a two-entry map: "uniqueVal" (the comma-joined unique fields) and
        // "cancelUnique" (an empty list); the main entity reads "mainentityuniqueval", related
        // entities read their row's "entityuniqueval".
        Map<String, Map<String, Object>> uniqueMap = new LinkedHashMap<>(16);
        DynamicObject mainDyObj = (DynamicObject) model.getValue("entity");
        if (Objects.nonNull(mainDyObj)) {
            //主实体
            String entityNumber = mainDyObj.getString("number");
            Map<String, Object> data = new HashMap<>(2);
            String value = (String) model.getValue("mainentityuniqueval");
            data.put("uniqueVal", value);
            data.put("cancelUnique", new ArrayList<>());
            uniqueMap.put(entityNumber, data);
        }
        DynamicObjectCollection subEntityCollection = model.getEntryEntity("entityrelation");
        if (subEntityCollection.size() > 0) {
            //子实体
            subEntityCollection.stream().filter(entityDynamicObject -> Objects.nonNull(entityDynamicObject.get("rentity"))).forEach(entityDynamicObject -> {
                String entityNumber = ((DynamicObject) entityDynamicObject.get("rentity")).getString("number");
                String uniqueVal = entityDynamicObject.getString("entityuniqueval");
                Map<String, Object> data = new HashMap<>(2);
                data.put("uniqueVal", uniqueVal);
                data.put("cancelUnique", new ArrayList<>());
                uniqueMap.put(entityNumber, data);
            });
        }
        return uniqueMap;
    }

    /**
     * 获取各实体关联属性字段
     */
    public static Map<String, Map<String, Object>> getAllEntityRelationField(IDataModel model) {
        // Uses the same shape as getAllEntityUnique, with "uniqueVal" holding relation property
        // names instead of unique fields.
        Map<String, Map<String, Object>> relationFieldMap = new LinkedHashMap<>(16);
        DynamicObjectCollection subEntityCollection = model.getEntryEntity("entityrelation");
        DynamicObject mainDyObj = (DynamicObject) model.getValue("entity");
        if (Objects.nonNull(mainDyObj)) {
            //主实体
            String mainEntityNumber = mainDyObj.getString("number");
            if (subEntityCollection.size() > 0) {
                StringBuilder sb = new StringBuilder();
                //子实体
                subEntityCollection.stream().filter(entityDynamicObject -> Objects.nonNull(entityDynamicObject.get("rentity"))).forEach(entityDynamicObject -> {
                    String rightPropVal = entityDynamicObject.getString("relationrightprop");
                    if (StringUtils.isNotBlank(rightPropVal)) {
                        String[] split = rightPropVal.split("\\.");
                        // Taking the last segment keeps only the field name; a value without dots
                        // is used whole.
                        String propVal = split[split.length - 1];
                        sb.append(propVal).append(",");
                    }
                });
                Map<String, Object> data = new HashMap<>(2);
                data.put("uniqueVal", sb.toString());
                data.put("cancelUnique", new ArrayList<>());
                relationFieldMap.put(mainEntityNumber, data);
            }
        }
        if (subEntityCollection.size() > 0) {
            //子实体
            subEntityCollection.stream().filter(entityDynamicObject -> Objects.nonNull(entityDynamicObject.get("rentity"))).forEach(entityDynamicObject -> {
                String entityNumber = ((DynamicObject) entityDynamicObject.get("rentity")).getString("number");
                String leftPropVal = entityDynamicObject.getString("relationleftprop");
                Map<String, Object> data = new HashMap<>(2);
                String propVal = "";
                if (StringUtils.isNotBlank(leftPropVal)) {
                    String[] split = leftPropVal.split("\\.");
                    propVal = split[split.length - 1];
                }
                data.put("uniqueVal", ("," + propVal + ","));
                data.put("cancelUnique", new ArrayList<>());
                // Related entities are written after the main entity, so one with the main
                // entity's number overwrites the main entity's entry.
                relationFieldMap.put(entityNumber, data);
            });
        }

        return relationFieldMap;
    }

    /**
     * 页签已有属性赋值到单据体上
     * 更新单据主实体的字段定义
     */
    public static void updateParentEntry(IFormView view, int rowIndex, String propertyName, Object newValue) {
        // The child row is matched to parent rows by both "childentity" and "fieldnumber"; only
        // rows matching both are updated, and a row with no match is ignored.
        DynamicObject rowEntity = view.getModel().getEntryRowEntity("treeentryentity", rowIndex);
        String fieldNumber = rowEntity.getString("fieldnumber");
        String entityId = rowEntity.getString("childentity");
        IDataModel parentDataModel = view.getParentView().getModel();
        DynamicObjectCollection collection = parentDataModel.getEntryEntity("tpltreeentryentity");
        for (Iterator<DynamicObject> iterator = collection.iterator(); iterator.hasNext(); ) {
            DynamicObject dynamicObject = iterator.next();
            boolean isEntityId = entityId.equals(dynamicObject.getString("childentity"));
            boolean isFieldNumber = fieldNumber.equals(dynamicObject.getString("fieldnumber"));
            if (isEntityId && isFieldNumber) {
                Object obj = dynamicObject.get(propertyName);
                // Localized properties are copied from the child row's full locale string, so
                // every language is kept and newValue is not used; other properties take newValue
                // inside beginInit/endInit.
                if (obj instanceof OrmLocaleValue) {
                    ILocaleString localeString = rowEntity.getLocaleString(propertyName);
                    dynamicObject.set(propertyName, localeString);
                } else {
                    parentDataModel.beginInit();
                    dynamicObject.set(propertyName, newValue);
                    parentDataModel.endInit();
                }
            }
        }
        // 发送视图刷新事件
        view.getParentView().updateView("tpltreeentryentity");
        view.sendFormAction(view.getParentView());
    }

    /**
     * Reapplies the lock rules for every child entry row: three attribute columns start locked,
     * and an import row opens them only when the entity's import format config permits it.
     */
    public static void refreshChildEntryFieldDisplay(IFormView view) {
        DynamicObjectCollection dynColl = view.getModel().getEntryEntity("treeentryentity");
        int index = 0;
        // The entity number is taken from the first row and used for every row, so all rows are
        // expected to belong to one entity.
        String entityNumber = (String) view.getModel().getEntryRowEntity("treeentryentity", 0).get("childentity");
        Map<String, Map<String, Object>> importF7BdFormatConfig = TemplateEntityFieldUtil.getImportF7BdFormatConfig(entityNumber);

        for (DynamicObject dy : dynColl) {
            // Locking first and unlocking afterwards means a column stays locked unless one of the
            // later conditions holds for that row.
            view.setEnable(Boolean.FALSE, index, new String[]{"imptattr", "exptattr", "issheet"});
            String fieldNumber = dy.getString("fieldnumber");
            boolean isfield = dy.getBoolean("isfield");
            // Rows not flagged as fields also have their display name and import description
            // locked.
            if (!isfield) {
                view.setEnable(Boolean.FALSE, index, new String[]{"displayname", "fieldimportdesc"});
            }
            boolean isimport = dy.getBoolean("isimport");
            if (isimport) {
                // A field with no config entry keeps all three attribute columns locked even when
                // imported.
                Map<String, Object> imptFormatConfig = importF7BdFormatConfig.get(fieldNumber);
                // The flags are compared by reference with Boolean.TRUE, and a missing or false
                // flag leaves the column locked.
                if (null != imptFormatConfig && imptFormatConfig.get("canEdit") == Boolean.TRUE) {
                    view.setEnable(Boolean.TRUE, index, new String[]{"imptattr"});
                }
                if (null != imptFormatConfig && imptFormatConfig.get("isSheetCanEdit") == Boolean.TRUE) {
                    view.setEnable(Boolean.TRUE, index, new String[]{"issheet"});
                }
                if (null != imptFormatConfig) {
                    // The export attribute column opens only when the field has at least one
                    // selectable reference property.
                    List<ComboItem> refProps = TemplateExportAttrUtil.getRefProps(entityNumber, fieldNumber, view.getParentView());
                    if (!CollectionUtils.isEmpty(refProps)) {
                        view.setEnable(Boolean.TRUE, index, new String[]{"exptattr"});
                    }
                }
            }
            // The counter moves in step with the for-each loop, so it always equals the current
            // row's index in the entry.
            ++index;
        }
    }

    /**
     * Appended to a tab key to form the key and id of the panel inside that tab.
     */
    private static final String KEY_PANEL_SUFFIX = "panel";


}
