/*
 * Drives the field-configuration tree grid "treeentryentity", which sits inside a parent template
 * form and sets each field's import or export flags and attributes. beforeBindData reads the
 * show-parameter flags and builds the tree rows, then adjusts which columns are visible. Rows form
 * a tree through their "id" and "pid" values, and each parent row comes before its children.
 * propertyChanged pushes checkbox changes down to child rows through checkChildren and up to
 * parent rows through checkParent, sends each cell refresh to the client as a "u" action, and
 * mirrors changes into the parent view's entry. Clicks open either a modal display-name form or an
 * export-property selector, and closedCallBack writes their results back.
 */
package kd.hr.hies.formplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.IBasedataField;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.TextEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hies.common.dto.DisplayField;
import kd.hr.hies.common.dto.EntityFieldContext;
import kd.hr.hies.common.util.MethodUtil;
import kd.hr.hies.common.util.TemplateEntityFieldUtil;
import kd.hr.hies.common.util.TemplateExportAttrUtil;
import kd.hr.hies.common.util.TemplateFormCommonUtil;

/**
 * The parent view's model is read throughout for "tmpltype", "importtype", "entity" and
 * "entityrelation", so this form must be opened as a child of a view that carries those fields.
 */
public class TemplateFieldConfPlugin extends HRDynamicFormBasePlugin {
    private static final Log LOGGER = LogFactory.getLog(TemplateFieldConfPlugin.class);
    /**
     * Compared case-insensitively with the current status name, so a form shown with status VIEW
     * ignores clicks that would open editors.
     */
    private static final String STATUS_VIEW = "VIEW";
    /**
     * closedCallBack treats a callback whose action id equals this exactly as an export-property
     * selection and expects a List<String> of property keys as its return data.
     */
    private static final String CALLBACK_SELECTREFPROPS = "selectrefprops";

    /**
     * Runs before the data is bound. It reads the launch parameters, builds the tree rows,
     * optionally reapplies saved styles, and finally sets the operation status.
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        String entityNumber = (String)this.getView().getFormShowParameter().getCustomParam("entityId");
        // isImport, isClear and isDownloadCond are unboxed below (!isImport, !isClear,
        // isDownloadCond & isImport), so the caller must supply all three, or a
        // NullPointerException is thrown.
        Boolean isImport = (Boolean)this.getView().getFormShowParameter().getCustomParam("isImport");
        Boolean isOpen = (Boolean)this.getView().getFormShowParameter().getCustomParam("isOpen");
        Boolean isClear = (Boolean)this.getView().getFormShowParameter().getCustomParam("isClear");
        Boolean canEdit = (Boolean)this.getView().getFormShowParameter().getCustomParam("canEdit");
        Boolean baseCanEdit = (Boolean)this.getView().getFormShowParameter().getCustomParam("baseCanEdit");
        Boolean isDownloadCond = (Boolean)this.getView().getFormShowParameter().getCustomParam("isDownloadCond");
        String uniqueval = (String)this.getView().getFormShowParameter().getCustomParam("mainentityuniqueval");
        String operationStatus = (String)this.getView().getFormShowParameter().getCustomParam("operationStatus");

        String dataMapString = (String) this.getView().getFormShowParameter().getCustomParam("datamap");
        // Parsing into a LinkedHashMap keeps the key order of the JSON. The resulting map is
        // handed to the tree builder and to resetCustomStyles.
        LinkedHashMap<String, LinkedHashMap<String, Object>> dataMap = JSON.parseObject(dataMapString, new TypeReference<LinkedHashMap<String, LinkedHashMap<String, Object>>>() {
        });
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        // Import mode shows the must-input, conditional-fetch, import-description,
        // import-attribute and sheet columns. The export-attribute column is shown only in export
        // mode.
        this.getView().setVisible(isImport, new String[]{"ismustinput", "iscondgetdata", "fieldimportdesc","imptattr"});
        this.getView().setVisible(isImport, new String[]{"issheet"});
        this.getView().setVisible(!isImport, new String[]{"exptattr"});
        // The download-condition column appears only when both flags are true. For example,
        // isDownloadCond=true with isImport=false hides it.
        this.getView().setVisible(isDownloadCond & isImport, new String[]{"isdownloadcond"});
        TemplateEntityFieldUtil templateFieldUtil = new TemplateEntityFieldUtil();
        // Fills treeentryentity from the entity's metadata, using the edit flags, the main
        // entity's unique value and the saved dataMap.
        templateFieldUtil.buildBillTreeFieldsExt(new EntityFieldContext(model, view, entityNumber, "treeentryentity", isImport, isOpen, canEdit, baseCanEdit, uniqueval, dataMap));
        // When isClear is true, the custom styles saved in dataMap are not reapplied.
        if (!isClear) {
            templateFieldUtil.resetCustomStyles(view, model, "treeentryentity", entityNumber, dataMap, isImport);
        }
        // OperationStatus.valueOf needs the exact enum constant name. A null or unknown
        // operationStatus throws before the status is set.
        this.getView().setStatus(OperationStatus.valueOf(operationStatus));
    }

    /**
     * Click listeners are added to only the displayname and exptattr text controls, and those
     * clicks are handled in click. Both controls must exist in the form, or the cast result is
     * null and addClickListener fails.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        TextEdit entityUniqueNameText = (TextEdit)this.getView().getControl("displayname");
        TextEdit exptattrText = (TextEdit)this.getView().getControl("exptattr");
        entityUniqueNameText.addClickListener(this);
        exptattrText.addClickListener(this);
    }

    /**
     * Cancels a click on the isimport or ismustinput field when a tree row is selected. In VIEW
     * status it returns without cancelling anything.
     */
    public void beforeClick(BeforeClickEvent evt) {
        super.click(evt);
        if (evt.getSource() instanceof TextEdit) {
            TextEdit source = (TextEdit)evt.getSource();
            String entryKey = source.getEntryKey();
            if (source.getView().getFormShowParameter().getStatus().name().equalsIgnoreCase(STATUS_VIEW)) {
                // 不能在视图态下改
                return;
            }

            if ("treeentryentity".equals(entryKey)) {
                EntryGrid entryGrid = (EntryGrid)this.getView().getControl("treeentryentity");
                int[] selectRows = entryGrid.getSelectRows();
                // A null or empty selection leaves the event untouched.
                if (selectRows != null && selectRows.length != 0) {
                    String fieldKey = source.getKey();
                    if (HRStringUtils.equals("isimport", fieldKey) || HRStringUtils.equals("ismustinput", fieldKey)) {
                        evt.setCancel(true);
                    }
                }
            }
        }
    }

    /**
     * Routes a click on a tree-row text field. displayname opens the display-name editor for the
     * row, and exptattr opens the export-property selector, whose result comes back under
     * CALLBACK_SELECTREFPROPS.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (evt.getSource() instanceof TextEdit) {
            TextEdit source = (TextEdit)evt.getSource();
            String entryKey = source.getEntryKey();
            if (source.getView().getFormShowParameter().getStatus().name().equalsIgnoreCase(STATUS_VIEW)) {
                // 不能在视图态下改
                return;
            }

            if ("treeentryentity".equals(entryKey)) {
                EntryGrid entryGrid = (EntryGrid)this.getView().getControl("treeentryentity");
                int[] selectRows = entryGrid.getSelectRows();
                if (selectRows != null && selectRows.length != 0) {
                    // When several rows are selected, only the first one is edited.
                    int rowNum = selectRows[0];
                    String fieldKey = source.getKey();
                    if (HRStringUtils.equals("displayname", fieldKey)) {
                        openDisplayField(rowNum, source);
                    }else if (HRStringUtils.equals("exptattr", fieldKey)) {
                       TemplateExportAttrUtil.showSelectExportPropForm(getView(),this);
                    }
                }
            }
        }
    }

    /**
     * Builds the display-name list for one field row and opens the "hies_displayfield" modal with
     * that list serialized as "fieldJson". The close-callback action id carries the row index, so
     * row 3 gives "entitydescription_3", which closedCallBack splits on "_".
     */
    private void openDisplayField(int rowNum, TextEdit source) {
        IDataModel parentModel = this.getView().getParentView().getModel();
        DynamicObject entity = this.getModel().getEntryRowEntity("treeentryentity", rowNum);
        String entityNumber = entity.getString("childentity");
        String fieldNumber = entity.getString("fieldnumber");
        String tmpltype = (String)parentModel.getValue("tmpltype");
        // Rows that are not fields, such as entity nodes, have no display names, so the method
        // returns without opening anything.
        Boolean isField = entity.getBoolean("isfield");
        if (!isField) {
            return;
        }
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        // When fieldNumber is not among the entity's fields, property is null. Both builders then
        // fall through to their non-base-data branch and produce a single entry for the row
        // itself.
        IDataEntityProperty property = mainType.getAllFields().get(fieldNumber);
        List<DisplayField> displayFieldList = new LinkedList<>();
        // tmpltype decides the builder. A value other than IMPT or EXPT leaves the list empty, and
        // the method returns at the emptiness check below.
        if ("IMPT".equalsIgnoreCase(tmpltype)) {
            displayFieldList = this.getImptDisplayField(property, entity);
        }

        if ("EXPT".equalsIgnoreCase(tmpltype)) {
            displayFieldList = this.getExptDisplayField(property, entity);
        }

        // An empty list also covers a base-data field with no import attribute, where
        // getImptDisplayField has already shown a tip.
        if (CollectionUtils.isEmpty(displayFieldList)) {
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hies_displayfield");
        String displayFieldJson = SerializationUtils.toJsonString(displayFieldList);
        showParameter.getCustomParams().put("fieldJson", displayFieldJson);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this, "entitydescription_" + rowNum));
        this.getView().showForm(showParameter);
    }

    /**
     * Reacts to every field change in the grid. It links the checkbox columns across the tree,
     * keeps the attribute columns consistent with the import flag, and mirrors the change into the
     * parent view.
     */
    public void propertyChanged(PropertyChangedArgs args) {
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        IDataModel model = this.getModel();
        IDataModel parentModel = this.getView().getParentView().getModel();
        String propertyName = args.getProperty().getName();
        // Both temp columns are written by this plugin (changeImportBtn, updateExptAttr) to
        // hold stashed values. They return early so those writes neither cascade nor reach the
        // parent entry.
        if ("imptattrtemp".equalsIgnoreCase(propertyName) || "exptattrtemp".equalsIgnoreCase(propertyName)) {
            return;
        }
        String entryEntity = args.getProperty().getParent().getName();
        ChangeData[] changeSet = args.getChangeSet();
        // Only the first entry of the change set is used, so a batch change is handled as the
        // change of its first row.
        Object newValue = changeSet[0].getNewValue();
        int row = args.getChangeSet()[0].getRowIndex();
        String tmpltype = (String)parentModel.getValue("tmpltype");
        boolean isImportTpl = "IMPT".equalsIgnoreCase(tmpltype);
        boolean isImport = "isimport".equalsIgnoreCase(propertyName);
        boolean isMustInput = "ismustinput".equalsIgnoreCase(propertyName);
        boolean isDownloadCond = "isdownloadcond".equals(propertyName);
        boolean isCondGetData = "iscondgetdata".equals(propertyName);
        boolean isDisplayName = "displayname".equals(propertyName);
        // The display name typed into a row is also copied into that row's entitydescription.
        if (isDisplayName) {
            model.setValue("entitydescription", newValue, row);
        }
        Boolean val;
        boolean isField;
        // For isimport and ismustinput, a non-field row first pushes its new value to its
        // descendants, then the change is propagated up the ancestors. The Boolean val is unboxed
        // later, so a null cell value would throw.
        if (isImport || isMustInput) {
            val = (Boolean) model.getValue(propertyName, row);
            isField = Boolean.TRUE.equals(model.getValue("isfield", row));
            if (!isField) {
                // isImportTpl is passed as the isImport flag. In import templates, checkChildren
                // therefore skips required and unique-key fields instead of changing them.
                checkChildren(isImportTpl, model, proxy, propertyName, val, row);
            }
            checkParent(model, proxy, propertyName, val, row);
            // Ticking ismustinput also ticks isimport on the same row and cascades it. Unticking
            // ismustinput leaves isimport as it is.
            boolean isCheckMustInput = !isImport && val;
            if (isCheckMustInput) {
                // 联动勾选导入
                String syncPropertyName = "isimport";
                model.setValue(syncPropertyName, val, row);
                if (!isField) {
                    // isImport is always false at this point, so the skip checks for required
                    // fields inside checkChildren do not apply to this sync.
                    checkChildren(isImport, model, proxy, syncPropertyName, val, row);
                }
                checkParent(model, proxy, syncPropertyName, val, row);
            }
            // Toggling isimport enables, fills or clears the row's attribute columns through
            // changeImportBtn.
            if (isImport) {
                this.changeImportBtn(val, row, tmpltype);
            }
        }

        if (isDownloadCond || isCondGetData) {
            val = (Boolean) model.getValue(propertyName, row);
            isField = Boolean.TRUE.equals(model.getValue("isfield", row));
            if (!isField) {
                // isImport is false on this path as well, so these two flags cascade to every
                // child whose value differs, without the required-field skips.
                checkChildren(isImport, model, proxy, propertyName, val, row);
            }

            checkParent(model, proxy, propertyName, val, row);
        }

        IFormView view = this.getView();
        // A new import or export attribute makes the row's old display name and description
        // invalid, so both are cleared here and also in the parent view's entry.
        if ("imptattr".equalsIgnoreCase(propertyName) || "exptattr".equalsIgnoreCase(propertyName)) {
            model.setValue("displayname", "", row);
            model.setValue("entitydescription", "", row);
            if ("treeentryentity".equals(entryEntity)) {
                TemplateFormCommonUtil.updateParentEntry(view, row, "entitydescription", "");
            }
        }

        // Every change that gets this far on a tree row, including the writes made above, is
        // mirrored into the parent view through updateParentEntry with the property name and the
        // new value.
        if ("treeentryentity".equals(entryEntity)) {
            TemplateFormCommonUtil.updateParentEntry(view, row, propertyName, newValue);
        }
    }

    /**
     * Moves a checkbox change up the tree. It scans upward from row - 1 to find the parent row,
     * whose "id" equals this row's "pid". It then counts that parent's direct children, decides
     * whether the parent must change, and recurses on the parent.
     */
    private void checkParent(IDataModel model, IClientViewProxy proxy, String propertyName, boolean val, int row) {
        // The cast and unboxing require every row to carry non-null "id" and "pid" values.
        long parentEntryId = (Long)model.getEntryRowEntity("treeentryentity", row).get("pid");

        for(int i = row - 1; i >= 0; --i) {
            long entryId = (Long)model.getEntryRowEntity("treeentryentity", i).get("id");
            if (parentEntryId == entryId) {
                // The parent already holds val, so neither it nor any ancestor needs to change and
                // the climb stops.
                if (val == (Boolean) model.getValue(propertyName, i)) {
                    break;
                }

                int totalCount = 0;
                int checkCount = 0;
                int count = model.getEntryRowCount("treeentryentity");

                // Children come after their parent, so only rows below i are scanned. Only rows
                // whose pid equals the parent's id are counted, which excludes grandchildren.
                for(int j = i + 1; j < count; ++j) {
                    if (entryId == (Long)model.getEntryRowEntity("treeentryentity", j).get("pid")) {
                        ++totalCount;
                        if (Boolean.TRUE.equals(model.getValue(propertyName, j))) {
                            ++checkCount;
                        }
                    }
                }

                // 勾选时子项需全部勾选，取消时需有子项未勾选，才联动父项
                if (totalCount <= 0 || (!val || checkCount != totalCount) && (val || checkCount >= totalCount)) {
                    break;
                }

                // The write is wrapped in beginInit/endInit. The client cell is then refreshed
                // explicitly through update, and the parent view is synced by hand.
                model.beginInit();
                model.setValue(propertyName, val, i);
                model.endInit();
                update(proxy, propertyName, val, i);
                TemplateFormCommonUtil.updateParentEntry(this.getView(), i, propertyName, val);
                checkParent(model, proxy, propertyName, val, i);
            }
        }

    }

    /**
     * Moves a checkbox value down to every direct child of the row that differs from val. It
     * recurses into children that are not fields. In import mode it leaves alone required fields
     * that cannot be edited and fields that are part of the entity's unique key.
     */
    private void checkChildren(boolean isImport, IDataModel model, IClientViewProxy proxy, String propertyName, boolean val, int row) {
        long entryId = (Long)model.getEntryRowEntity("treeentryentity", row).get("id");
        String entityNumber = (String)model.getEntryRowEntity("treeentryentity", row).get("childentity");
        // A comma-separated list of the field numbers that form this entity's unique key plus its
        // relation fields, or "" when the entity is not configured.
        String uniqueval = this.getMustInputField(entityNumber);
        int count = model.getEntryRowCount("treeentryentity");
        for(int i = row + 1; i < count; ++i) {
            if (entryId == (Long)model.getEntryRowEntity("treeentryentity", i).get("pid")) {
                // A child that already holds val is skipped together with its whole subtree,
                // because the recursion happens only after a write.
                if (val == (Boolean) model.getValue(propertyName, i)) {
                    continue;
                }
                String fieldName = (String) model.getValue("fieldname", i);
                String fieldNumber = (String)model.getValue("fieldnumber", i);
                // 是否禁用了必填字段
                Boolean isMustInput = StringUtils.isNotBlank(fieldNumber) && fieldName.contains("*") && !TemplateEntityFieldUtil.mustInputCanEdit(this.getView().getParentView().getModel());
                // 操作的对象是否是必填字段
                Boolean isMustInputField = "isimport".equals(propertyName) || "ismustinput".equals(propertyName);
                // 禁用必填字段且当前字段为必填字段且是导入时不能勾选
                if (isMustInput && isMustInputField && isImport) {
                    continue;
                }
                // Unique-key and relation fields of the same entity stay unchanged in import mode.
                if (isImport && isMustInput(model, propertyName, uniqueval, entityNumber, i, fieldNumber)) {
                    continue;
                }
                model.setValue(propertyName, val, i);
                update(proxy, propertyName, val, i);
                if (!Boolean.TRUE.equals(model.getValue("isfield", i))) {
                    // A child that is not a field is itself a node with children, so the same
                    // value is pushed one level further.
                    this.checkChildren(isImport, model, proxy, propertyName, val, i);
                }
            }
        }

    }

    /**
     * Finds the unique-key string for entityNumber and appends its relation-field string when the
     * entity has one. It returns "" when the entity is neither the main entity nor a related
     * entity. The concatenation adds no separator between the two parts.
     */
    private String getMustInputField(String entityNumber) {
        String uniqueVal = "";
        Map<String, Map<String, Object>> importTypeUniqueMap = getAllEntityUnique();
        Map<String, Map<String, Object>> importTypeRelationFieldMap = getAllEntityRelationField();
        for (Map.Entry<String, Map<String, Object>> entityEntry : importTypeUniqueMap.entrySet()) {
            if (entityEntry.getKey().equals(entityNumber)){
                Map<String, Object> uniqueDataMap = entityEntry.getValue();
                Map<String, Object> relationFieldDataMap = importTypeRelationFieldMap.get(entityNumber);
                uniqueVal = (String) uniqueDataMap.get("uniqueVal");
                if (!ObjectUtils.isEmpty(relationFieldDataMap)) {
                    uniqueVal = uniqueVal  + (String) relationFieldDataMap.get("uniqueVal");
                }
            }
        }
        return uniqueVal;
    }

    /**
     * Maps each entity number to its configured unique value. The main entity comes first, then
     * each "entityrelation" row that has an "rentity". A later row with the same entity number
     * replaces the earlier entry. "cancelUnique" is always an empty list here.
     */
    private Map<String, Map<String, Object>> getAllEntityUnique() {
        IDataModel model = this.getView().getParentView().getModel();
        LinkedHashMap<String, Map<String, Object>> uniqueMap = new LinkedHashMap<>(16);
        DynamicObject mainDyObj = (DynamicObject) model.getValue("entity");
        if (Objects.nonNull(mainDyObj)) {
            String entityNumber = mainDyObj.getString("number");
            Map<String, Object> data = new HashMap<>(2);
            String value = (String) model.getValue("mainentityuniqueval");
            data.put("uniqueVal", value);
            data.put("cancelUnique", new ArrayList<>());
            uniqueMap.put(entityNumber, data);
        }
        //子实体的处理逻辑
        DynamicObjectCollection subEntityCollection = model.getEntryEntity("entityrelation");
        // Rows without an rentity are filtered out, so a half-filled relation row contributes
        // nothing.
        if (subEntityCollection.size() > 0) {
            subEntityCollection.stream().filter(entityDynamicObject -> Objects.nonNull(entityDynamicObject.get("rentity")))
                    .forEach(entityDynamicObject -> {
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
     * Maps entity numbers to their relation-key field names. The main entity gets the last segment
     * of every non-blank relationrightprop, each followed by a comma. Each related entity gets the
     * last segment of its own relationleftprop, with no comma.
     */
    private Map<String, Map<String, Object>> getAllEntityRelationField() {
        IDataModel model = this.getView().getParentView().getModel();
        LinkedHashMap<String, Map<String, Object>> relationFieldMap = new LinkedHashMap<>(16);
        DynamicObjectCollection subEntityCollection = model.getEntryEntity("entityrelation");
        DynamicObject mainDyObj = (DynamicObject) model.getValue("entity");
        if (Objects.nonNull(mainDyObj)) {
            String mainEntityNumber = mainDyObj.getString("number");
            // The main entity's entry exists only when there is at least one relation row. With
            // right props "a.id" and "b.code" it becomes "id,code,".
            if (subEntityCollection.size() > 0) {
                StringBuilder sb = new StringBuilder();
                subEntityCollection.stream().filter(entityDynamicObject -> Objects.nonNull(entityDynamicObject.get("rentity")))
                        .forEach(entityDynamicObject -> {
                                    String rightPropVal = entityDynamicObject.getString("relationrightprop");
                                    //取. 最后一部分
                                    if (org.apache.commons.lang3.StringUtils.isNotBlank(rightPropVal)) {
                                        // The dot is escaped because split takes a regex.
                                        // "org.person.number" gives "number", and a value with no
                                        // dot is kept whole.
                                        String[] split = rightPropVal.split("\\.");
                                        String propVal = split[split.length - 1];
                                        sb.append(propVal).append(",");
                                    }
                                }
                        );
                Map<String, Object> data = new HashMap<>(2);
                data.put("uniqueVal", sb.toString());
                data.put("cancelUnique", new ArrayList<>());
                relationFieldMap.put(mainEntityNumber, data);
            }
        }
        //子实体的逻辑
        if (subEntityCollection.size() > 0) {
            subEntityCollection.stream().filter(entityDynamicObject -> Objects.nonNull(entityDynamicObject.get("rentity")))
                    .forEach(entityDynamicObject -> {
                        String entityNumber = ((DynamicObject) entityDynamicObject.get("rentity")).getString("number");
                        String leftPropVal = entityDynamicObject.getString("relationleftprop");
                        Map<String, Object> data = new HashMap<>(2);
                        String propVal = "";
                        // A blank left prop yields "" for that entity.
                        if (org.apache.commons.lang3.StringUtils.isNotBlank(leftPropVal)) {
                            String[] split = leftPropVal.split("\\.");
                            propVal = split[split.length - 1];
                        }
                        data.put("uniqueVal", propVal);
                        data.put("cancelUnique", new ArrayList<>());
                        relationFieldMap.put(entityNumber, data);
                    });
        }
        return relationFieldMap;
    }

    /**
     * Reports whether row i belongs to entityNumber and its field number appears in the
     * comma-separated uniqueval. This is checked only for the isimport and ismustinput columns.
     * For example, uniqueval "number,name," splits into number and name, because String.split
     * drops trailing empty strings, so fieldNumber "name" gives true.
     */
    private Boolean isMustInput(IDataModel model, String propertyName, String uniqueval, String entityNumber, int i, String fieldNumber) {
        boolean isMustInput = false;
        String childEntity = (String)model.getValue("childentity", i);
        Boolean isMustInputField = "isimport".equals(propertyName) || "ismustinput".equals(propertyName);
        if (StringUtils.equals(entityNumber, childEntity) && StringUtils.isNotBlank(uniqueval) && isMustInputField) {
            for (String field:uniqueval.split(",")) {
                // 禁用的字段是必填字段
                if (StringUtils.isNotBlank(fieldNumber) && field.equals(fieldNumber)) {
                    isMustInput = true;
                }
            }
        }
        return isMustInput;
    }

    /**
     * Queues a client-side "u" action that sets one cell of treeentryentity: "r" is the row, "k"
     * the field key and "v" the value. This refreshes cells changed by the cascade on the client.
     * Without a client proxy nothing is sent.
     */
    private void update(IClientViewProxy proxy, String propertyName, boolean val, int i) {
        if (proxy == null) {
            return;
        }

        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("k", "treeentryentity");
        Map<String, Object> state = new HashMap<>();
        state.put("r", i);
        state.put("v", val);
        state.put("k", propertyName);
        dataMap.put("fieldstates", Collections.singletonList(state));
        proxy.addAction("u", dataMap);
    }

    /**
     * Handles the two modal results. "entitydescription_<row>" returns a JSON map of localized
     * display names to store on the row. CALLBACK_SELECTREFPROPS returns the chosen export
     * property keys.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (actionId.contains("entitydescription")) {
            String[] keys = actionId.split("_");
            DynamicObjectCollection dynColl = this.getModel().getEntryEntity("treeentryentity");
            // The row number after "_" must be a valid index for dynColl.get. The values below are
            // written to that row.
            int selectRowIndex = Integer.parseInt(keys[1]);
            DynamicObject dynObject = dynColl.get(selectRowIndex);
            String newImportType = (String)this.getView().getParentView().getModel().getValue("importtype");
            // Editing stays enabled in the parent tabs except when the parent import type is "new"
            // or "updateandnew".
            boolean newCanEdit = !"new".equals(newImportType) && !"updateandnew".equals(newImportType);
            String returnData = (String)closedCallBackEvent.getReturnData();
            if (StringUtils.isNotBlank(returnData)) {
                IDataModel model = this.getModel();
                ILocaleString description = new LocaleString();
                // The whole returned JSON is stored as the row's entitydescription.
                // getImptDisplayField and getExptDisplayField later parse it back into a map.
                description.setLocaleValue(returnData);
                model.beginInit();
                model.setValue("entitydescription", description, selectRowIndex);
                // Each map value is itself a serialized LocaleString. Its non-empty locale values
                // are joined with commas for displayname, so values A and B give "A,B".
                Map<String, String> map = SerializationUtils.fromJsonString(returnData, Map.class);
                List<String> list = new ArrayList<>(4);
                map.values().forEach(x -> {
                    LocaleString lang = SerializationUtils.fromJsonString(x, LocaleString.class);
                    if (StringUtils.isNotEmpty(lang.getLocaleValue())) {
                        list.add(lang.getLocaleValue());
                    }
                });
                model.setValue("displayname", String.join(",", list), selectRowIndex);
                model.endInit();
                TemplateFormCommonUtil.refreshChildEntryFieldDisplay(this.getView());
                String entityId = (String)model.getValue("childentity", selectRowIndex);
                this.getView().updateView("treeentryentity");
                // The parent's tab pages are refreshed twice for the row's entity: once for its
                // metadata-required fields with newCanEdit, then once for its configured required
                // fields, which are always locked.
                TemplateFormCommonUtil.refreshTabPage(this.getView().getParentView(), entityId, TemplateFormCommonUtil.getEntityMetaMustInputField(this.getView().getParentView().getModel(), entityId), "", newCanEdit);
                TemplateFormCommonUtil.refreshTabPage(this.getView().getParentView(), entityId, TemplateFormCommonUtil.getEntityMustInputField(this.getView().getParentView().getModel(), entityId), "", Boolean.FALSE);
                TemplateFormCommonUtil.updateParentEntry(this.getView(), selectRowIndex, "entitydescription", returnData);
            }
        } else if (CALLBACK_SELECTREFPROPS.equals(actionId)) {
            List<String> retdata = (List<String>) closedCallBackEvent.getReturnData();
            if (retdata != null) {
                IDataModel model = this.getModel();
                // The entity is taken from the first tree row's childentity. The selected keys are
                // applied to the current row and mirrored to the parent as one comma-joined value.
                String entityNumber = (String)model.getEntryRowEntity("treeentryentity", 0).get("childentity");
                // 导出时需要的分支
                TemplateExportAttrUtil.setExportProps(entityNumber, getView(), retdata, model.getEntryCurrentRowIndex("treeentryentity"));
                TemplateFormCommonUtil.updateParentEntry(getView(), model.getEntryCurrentRowIndex("treeentryentity"), "exptattr", String.join(",", retdata));
            }
        }
    }

    /**
     * Sets the isimport column header to the import or export tip. isImport is unboxed here, so it
     * must be present in the custom params.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        EntryGrid grid = (EntryGrid) this.getControl("treeentryentity");
        Boolean isImport = (Boolean)this.getView().getFormShowParameter().getCustomParam("isImport");
        grid.setColumnProperty("isimport", "header", new LocaleString(isImport ? TemplateFormCommonUtil.getResIfImportTip() : TemplateFormCommonUtil.getResIfExportTip()));
    }

    /**
     * Builds the display-name entries for an import template. Custom names already saved come from
     * the row's entitydescription JSON. A parse failure is only logged, and the entries then have
     * no saved name.
     */
    private List<DisplayField> getImptDisplayField(IDataEntityProperty property, DynamicObject entity) {
        List<DisplayField> displayFieldList = new LinkedList<>();
        String baseInfoFormat = entity.getString("imptattr");
        String fieldName = entity.getString("fieldname");
        String entitydescription = entity.getString("entitydescription");
        Map map = null;
        if (StringUtils.isNotEmpty(entitydescription)) {
            try {
                map = SerializationUtils.fromJsonString(entitydescription, Map.class);
            } catch (Throwable e) {
                LOGGER.warn(e);
            }
        }

        String fieldNumber = entity.getString("fieldnumber");
        if (property instanceof IBasedataField) {
            // A base-data field needs an import attribute first. Without one, a tip is shown and
            // the empty list makes openDisplayField return.
            if (StringUtils.isEmpty(baseInfoFormat)) {
                this.getView().showTipNotification(ResManager.loadKDString("请先配置引入或引出属性。", "TemplateFieldConfPlugin_0", "hrmp-hies-common"));
                return displayFieldList;
            } else {
                Map<String, String> bdNumberNameText = MethodUtil.getBdNumberNameText(property);
                String entityId = ((IBasedataField)property).getComplexType().getName();
                Map<String, Object> bdMainProp = MethodUtil.getBdMainProp(entityId);
                // The format decides the entries. "number" gives a number entry plus a name entry
                // when the base data has a name property. "name" gives only the name entry.
                // "number_name" gives a single entry for the field. "id" gives an "id" entry. Any
                // other value leaves the list empty.
                switch (baseInfoFormat) {
                    case "number":
                        String number = (String)bdMainProp.get("number");
                        String name = (String)bdMainProp.get("name");
                        String nameDisplayName = "";
                        String numberDisplayName = "";
                        if (map != null && map.size() > 0) {
                            // Saved names are looked up by the base data's own property keys. A
                            // key with no saved name shows "".
                            nameDisplayName = (String)map.getOrDefault(name, "");
                            numberDisplayName = (String)map.getOrDefault(number, "");
                        }

                        DisplayField displayFieldNumber = new DisplayField();
                        displayFieldNumber.setName(bdNumberNameText.get("number"));
                        displayFieldNumber.setNumber(number);
                        displayFieldNumber.setDisplayName(numberDisplayName);
                        displayFieldList.add(displayFieldNumber);
                        if (StringUtils.isNotEmpty(name)) {
                            DisplayField displayFieldName = new DisplayField();
                            displayFieldName.setName(bdNumberNameText.get("name"));
                            displayFieldName.setNumber(name);
                            displayFieldName.setDisplayName(nameDisplayName);
                            displayFieldList.add(displayFieldName);
                        }
                        break;
                    case "name":
                        String name2 = (String)bdMainProp.get("name");
                        String nameDisplayName2 = "";
                        if (map != null && map.size() > 0) {
                            nameDisplayName2 = (String)map.getOrDefault(name2, "");
                        }

                        DisplayField displayFieldName2 = new DisplayField();
                        displayFieldName2.setName(bdNumberNameText.get("name"));
                        displayFieldName2.setNumber(name2);
                        displayFieldName2.setDisplayName(nameDisplayName2);
                        displayFieldList.add(displayFieldName2);
                        break;
                    case "number_name":
                        DisplayField displayField = new DisplayField();
                        displayField.setNumber(fieldNumber);
                        displayField.setName(fieldName);
                        if (map != null) {
                            // All saved values are concatenated with no separator. A map {f: X}
                            // gives "X", and an empty map gives "".
                            displayField.setDisplayName(String.join("", map.values()));
                        }

                        displayFieldList.add(displayField);
                        break;
                    case "id":
                        DisplayField displayField3 = new DisplayField();
                        displayField3.setNumber("id");
                        displayField3.setName(ResManager.loadKDString("内码", "TemplateFieldUtil_4", "hrmp-hies-import"));
                        if (map != null) {
                            displayField3.setDisplayName(String.join("", map.values()));
                        }

                        displayFieldList.add(displayField3);
                }
            }
        } else {
            DisplayField displayField = new DisplayField();
            displayField.setNumber(fieldNumber);
            displayField.setName(fieldName);
            if (map != null) {
                displayField.setDisplayName(String.join("", map.values()));
            }

            displayFieldList.add(displayField);
        }

        return displayFieldList;
    }

    /**
     * Builds the display-name entries for an export template. For base data there is one entry per
     * key stored in exptattrtemp, using the caption of the matching reference property and the
     * custom name saved under that key. Any other field gets a single entry for itself.
     */
    private List<DisplayField> getExptDisplayField(IDataEntityProperty property, DynamicObject entity) {
        List<DisplayField> displayFieldList = new LinkedList<>();
        String entityNumber = entity.getString("childentity");
        String fieldName = entity.getString("fieldname");
        String entitydescription = entity.getString("entitydescription");
        String fieldNumber = entity.getString("fieldnumber");
        Map map = null;
        if (StringUtils.isNotEmpty(entitydescription)) {
            try {
                map = SerializationUtils.fromJsonString(entitydescription, Map.class);
            } catch (Throwable e) {
                LOGGER.warn(e);
            }
        }

        if (property instanceof IBasedataField) {
            List<ComboItem> refProps = TemplateExportAttrUtil.getRefProps(entityNumber, fieldNumber, getView().getParentView());
            String[] split = StringUtils.split(entity.getString("exptattrtemp"), ",");
            for (String item : split) {
                    // Keys match reference properties case-insensitively. A key with no matching
                    // property is dropped from the list.
                    Optional<ComboItem> first = refProps.stream().filter(x -> x.getValue().equalsIgnoreCase(item)).findFirst();
                    if (first.isPresent()) {
                        DisplayField displayField = new DisplayField();
                        displayField.setNumber(item);
                        displayField.setName(first.get().getCaption().getLocaleValue());
                        String displayName = "";
                        //取自定义名称
                        if (map != null && map.size() > 0) {
                            displayName = (String) map.getOrDefault(item, "");
                        }
                        displayField.setDisplayName(displayName);
                        displayFieldList.add(displayField);
                    }
                }
        } else {
            DisplayField displayField = new DisplayField();
            displayField.setNumber(fieldNumber);
            displayField.setName(fieldName);
            if (map != null) {
                displayField.setDisplayName(String.join("", map.values()));
            }

            displayFieldList.add(displayField);
        }

        return displayFieldList;
    }

    /**
     * Keeps the attribute columns in step with isimport. Unticking also clears ismustinput, blanks
     * the attribute column and disables it. Ticking fills the column from the field's format
     * configuration, looked up for the entity of the first tree row.
     */
    private void changeImportBtn(boolean val, int row, String tmpltype) {
        Object newVal = null;
        String type = "IMPT".equalsIgnoreCase(tmpltype) ? "imptattr" : "exptattr";
        String typeTemp = "IMPT".equalsIgnoreCase(tmpltype) ? "imptattrtemp" : "exptattrtemp";

        IDataModel model = this.getModel();
        if (!val) {
            String syncPropertyName = "ismustinput";
            model.setValue(syncPropertyName, val, row);
            // For import templates, the cleared value is kept in imptattrtemp so that ticking
            // isimport again restores the user's choice. The sheet setting is cleared and disabled
            // as well.
            Object oldValue = model.getValue(type, row);
            model.setValue(type, "", row);
            if ("IMPT".equalsIgnoreCase(tmpltype)) {
                model.setValue(typeTemp, oldValue, row);
                model.setValue("issheet", "", row);
                this.getView().setEnable(Boolean.FALSE, row, new String[]{"issheet"});
            }
            LOGGER.info("updateImptExptAttr_oldValue=" + oldValue);
            newVal = "";
            this.getView().setEnable(Boolean.FALSE, row, new String[]{type});
            TemplateFormCommonUtil.updateParentEntry(this.getView(), row, type, newVal);
        } else {
            String fieldnumber = (String)model.getValue("fieldnumber", row);
            String entityNumber = (String)model.getEntryRowEntity("treeentryentity", 0).get("childentity");
            if ("IMPT".equalsIgnoreCase(tmpltype)) {
                Map<String, Map<String, Object>> importF7BdFormatConfig = TemplateEntityFieldUtil.getImportF7BdFormatConfig(entityNumber);
                this.updateImptAttr(type, typeTemp, row, importF7BdFormatConfig, fieldnumber);
            } else {
                Map<String, Map<String, Object>> exportF7BdFormatConfig = TemplateEntityFieldUtil.getExportF7BdFormatConfig(entityNumber);
                this.updateExptAttr(entityNumber, type, typeTemp, row, exportF7BdFormatConfig, fieldnumber);
            }
        }

    }

    /**
     * Refills the import attribute of a base-data row. A value stashed in the temp column wins
     * over the configured default "val". The column is enabled only when the config's "canEdit" is
     * Boolean.TRUE. Fields without a config entry are left unchanged.
     */
    private void updateImptAttr(String type, String typeTemp, int row, Map<String, Map<String, Object>> f7BdFormatConfig, String fieldnumber) {
        IDataModel model = this.getModel();
        Map<String, Object> formatConfig = f7BdFormatConfig.get(fieldnumber);
        if (formatConfig != null) {
            String oldValue = (String)model.getValue(typeTemp, row);
            String newVal = (String)formatConfig.get("val");
            LOGGER.info("updateImptExptAttr_oldValue=" + oldValue + ",newVal=" + newVal);
            String val = StringUtils.isNotEmpty(oldValue) ? oldValue : newVal;
            model.setValue(type, val, row);
            if (formatConfig.get("canEdit") == Boolean.TRUE) {
                this.getView().setEnable(Boolean.TRUE, row, new String[]{type});
            }

            TemplateFormCommonUtil.updateParentEntry(this.getView(), row, type, val);
            //设置默认模式
            model.setValue("issheet", "0", row);
            this.getView().setEnable(Boolean.TRUE, row, new String[]{"issheet"});
        }

    }

    /**
     * Refills the export attribute of a base-data row. exptattrtemp keeps the comma-separated
     * property keys, and exptattr shows their display names. The stashed keys win over the
     * configured default. The column is editable only when more than one reference property
     * exists.
     */
    private void updateExptAttr(String entityId,String type, String typeTemp, int row, Map<String, Map<String, Object>> f7BdFormatConfig, String fieldnumber) {
        IDataModel model = this.getModel();
        List<ComboItem> refProps = TemplateExportAttrUtil.getRefProps(entityId, fieldnumber, getView().getParentView());
        Map<String, Object> formatConfig = f7BdFormatConfig.get(fieldnumber);
        // Nothing happens unless the config has a non-empty "val" for this field.
        if (formatConfig != null && !ObjectUtils.isEmpty(formatConfig.get("val"))) {
            String oldValue = (String)model.getValue(typeTemp, row);
            String newVal = (String)formatConfig.get("val");
            LOGGER.info("updateImptExptAttr_oldValue=" + oldValue + ",newVal=" + newVal);
            String val = StringUtils.isNotEmpty(oldValue) ? oldValue : newVal;
            List<String> lists = Arrays.asList(StringUtils.split(val, ","));
            String displayName = TemplateExportAttrUtil.getExportPropsDisplayName(entityId,getView(),lists,row);
            model.setValue(type, displayName, row);
            model.setValue(typeTemp, val, row);
            if (CollectionUtils.isNotEmpty(refProps) && refProps.size() > 1) {
                this.getView().setEnable(Boolean.TRUE, row, new String[]{type});
            }

            // The parent view receives the raw keys rather than the display text that is shown in
            // the grid.
            TemplateFormCommonUtil.updateParentEntry(this.getView(), row, type, val);
        }

    }

}
