/*
 * Builds and restores the field-configuration tree grid "tpltreeentryentity", where each business
 * entity gets a root row, one node row per header or entry entity, and one row per importable or
 * exportable field with flags such as must-input and importable. buildAndRestoreFieldTree feeds
 * rebuildEntryEntityAndInit, which snapshots the grid with getEntityMap, clears it, orders the
 * snapshot with sortField, then rebuilds each entity through addTreeEntryRow and copies saved
 * flags back with resetCustomStyles. The row-building chain shares per-instance maps and sets
 * filled during one build, so one instance serves one entity. Static helpers build TreeNode
 * hierarchies for query entities and base-data format configs.
 */
package kd.hr.hies.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.query.QueryEntityTreeBuildParameter;
import kd.bos.designer.query.QueryEntityTreeNode;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.NameVersionEntryType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.TreeEntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.list.JoinProperty;
import kd.bos.entity.property.AttachmentCountProp;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TimeRangeField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.common.constants.newhismodel.EnumEntityTpl;
import kd.hr.hies.common.dto.CustomTabPage;
import kd.hr.hies.common.dto.EntityFieldContext;
import kd.hr.hies.common.enu.TemplateTypeEnum;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @Description 实体字段工具类
 */
public class TemplateEntityFieldUtil {
    /**
     * Used only to log a failure to parse a row's entitydescription JSON in getEntityMap; the
     * failing row then gets no displayname.
     */
    private static final Log logger = LogFactory.getLog(TemplateEntityFieldUtil.class);
    /**
     * Compared with the context entity number in buildFldTreeNode; when it matches and the
     * inheritance flag is set, each field row is ticked must-input and importable.
     */
    private static final String FIELD_HIS_BSED = "bsed";
    /**
     * Grid column holding the entity display name; fillPartialFieldsInfo writes it on root and
     * entity node rows.
     */
    private static final String FIELD_ENTITYNAME = "tplentityname";
    /**
     * Grid column holding a row's label; field rows get a trailing asterisk for must-input
     * properties, and that asterisk is what later marks them must-input.
     */
    private static final String FIELD_NAME = "fieldname";
    /**
     * Grid column holding a row's key: the entity name on root rows, the entity key on node rows
     * (empty for the header), and the property name or "entry.id" / "entry.pid" on field rows.
     */
    private static final String FIELD_ENTITYNUMBER = "fieldnumber";
    /**
     * Grid column holding the number of the entity the tree was built for; getEntityMap joins it
     * with the root key to form "childentity:root" map keys.
     */
    private static final String FIELD_ENTITYFID = "childentity";
    /**
     * 是否字段 1：是 0：否
     */
    private static final String FIELD_ISFIELD = "isfield";

    /**
     * 可导入/导出
     */
    private static final String FIELD_ISIMPORT = "isimport";

    /**
     * 必填
     */
    private static final String FIELD_ISMUSTINPUT = "ismustinput";

    /**
     * 批量修改下载条件
     */
    private static final String FIELD_ISDOWNLOADCOND = "isdownloadcond";

    /**
     * 条件取既有值
     */
    private static final String FIELD_ISCONDGETDATA = "iscondgetdata";

    /**
     * 可导入/操作说明
     */
    private static final String FIELD_FIELDIMPORTDESC = "fieldimportdesc";

    /************************ Util相关  *******************************/

    /**
     * id
     */
    private static final String FIELD_ID = "id";

    /**
     * 上级id
     */
    private static final String FIELD_PID = "pid";

    /**
     * 顺序
     */
    private static final String FIELD_SEQ = "seq";

    /**
     * 单据头
     */
    public final String RES_BILLHEAD_NAME = ResManager.loadKDString("单据头", "TemplateFieldUtil_3", "hrmp-hies-import");

    /**
     * 内码
     */
    public final String RES_ID_NAME = ResManager.loadKDString("内码", "TemplateFieldUtil_4", "hrmp-hies-import");

    /**
     * 上级内码
     */
    public final String RES_SUPERIOR_ID_NAME = ResManager.loadKDString("上级内码", "TemplateFieldUtil_5", "hrmp-hies-import");

    /**
     * 批量数据范围字段对应关系
     */
    private Map<String, String> dataRangeMap = new HashMap<>(16);

    /**
     * 所有实体跨页签的字段对应关系
     * key是主实体
     * value是另一个map，key为实体.字段，value为属性
     */
    private final Map<String, Map<String, IDataEntityProperty>> acrossPropMap = new HashMap<>(16);

    /**
     * 新增字段
     * key为字段全名,value为属性
     */
    private Map<String, IDataEntityProperty> newPropMap = new HashMap<>();

    /**
     * 分录标识
     */
    private Set<String> entryCollection = new HashSet<>();

    /**
     * 子分录标识
     */
    private Set<String> subEntryCollection = new HashSet<>();

    /**
     * Entity name to {row index of its node, index of the last field row under it}. The root is
     * stored by rebuildFldTreeRows with a null second slot; entities are stored by
     * buildEntryFieldTreeRow on first sight only. entitySortAndBuild looks up the parent here to
     * know under which row a new node goes, so a parent must be registered before its children.
     */
    private Map<String, Integer[]> entityIndexMapping = new HashMap<>();

    /**
     * Each call yields an object whose per-build maps and sets start empty;
     * rebuildEntryEntityAndInit creates one per entity and per step so state from one entity never
     * reaches the next.
     */
    public static TemplateEntityFieldUtil newInstance() {
        return new TemplateEntityFieldUtil();
    }

    /**
     * Entry point that reads the template settings from the model, merges the relation-field
     * unique keys into the per-entity unique keys, and rebuilds the grid while keeping the flags
     * the user already set.
     */
    public static void buildAndRestoreFieldTree(IFormView view, IDataModel model, LinkedHashMap<String, String> allEntity,
                                                OperationStatus operationStatus) {
        String templateType = (String) model.getValue("tmpltype");
        String downloadCond = (String) model.getValue("enabledowncond");
        // Only the exact code "IMPT" selects import behaviour; any other value, null included,
        // builds the tree as an export template.
        boolean isImport = "IMPT".equals(templateType);
        boolean isDownloadCond = "1".equals(downloadCond);
        // The three flags derive from importtype alone: new, updateandnew and update open
        // must-input, new and updateandnew lock it, and delete enables the base edit flag.
        boolean isOpen = mustInputIsOpen(model);
        boolean canEdit = mustInputCanEdit(model);
        boolean baseCanEdit = baseCanEdit(model);
        DynamicObject bizobject = (DynamicObject) model.getValue("entity");
        // With no entity chosen nothing is rebuilt and the grid keeps its current rows.
        if (Objects.nonNull(bizobject)) {
            Map<String, Map<String, Object>> importTypeUniqueMap = TemplateFormCommonUtil.getAllEntityUnique(model);
            // 查询出跨实体的必填字段并拼接uniqueVal
            Map<String, Map<String, Object>> importTypeRelationFieldMap = TemplateFormCommonUtil.getAllEntityRelationField(model);
            for (Map.Entry<String, Map<String, Object>> entityEntry : importTypeUniqueMap.entrySet()) {
                String entityNumber = entityEntry.getKey();
                Map<String, Object> uniqueDataMap = entityEntry.getValue();
                // 多主必填字段
                Map<String, Object> relationFieldDataMap = importTypeRelationFieldMap.get(entityNumber);
                // The relation part is appended by plain concatenation; e.g. "number," plus "org,"
                // gives "number,org,", which later readers split on commas while skipping blank
                // pieces.
                String uniqueVal = (String) uniqueDataMap.get("uniqueVal");
                if (!ObjectUtils.isEmpty(relationFieldDataMap)) {
                    uniqueVal += (String) relationFieldDataMap.get("uniqueVal");
                }
                // 多主重新构造uniqueVal
                uniqueDataMap.put("uniqueVal", uniqueVal);
            }
            // isClear FALSE makes the rebuild copy saved flags back; a null orderObj keeps the
            // snapshot's own field order.
            rebuildEntryEntityAndInit(view, model, isImport, isDownloadCond, isOpen, Boolean.FALSE, canEdit, baseCanEdit, allEntity, operationStatus,
                    null, importTypeUniqueMap);
        }
    }

    /**
     * True only for importtype "delete"; passed on as the baseCanEdit argument that
     * buildFldTreeNode uses as the enable state of rows ticked by the inheritance branch.
     */
    public static boolean baseCanEdit(IDataModel model) {
        String value = (String) model.getValue("importtype");
        return "delete".equals(value);
    }

    /**
     * False for "new" and "updateandnew", true for any other value including null; passed on as
     * the canEdit argument.
     */
    public static boolean mustInputCanEdit(IDataModel model) {
        String value = (String) model.getValue("importtype");
        return !"new".equals(value) && !"updateandnew".equals(value);
    }

    /**
     * True for "new", "updateandnew" and "update"; a null or other value gives false, and then
     * must-input fields are not pre-ticked.
     */
    public static boolean mustInputIsOpen(IDataModel model) {
        String value = (String) model.getValue("importtype");
        return "new".equals(value) || "updateandnew".equals(value) || "update".equals(value);
    }

    /**
     * Rebuilds the whole grid from metadata while keeping user settings: the current rows are
     * captured first, the grid is emptied, and each entity in allEntity order is rebuilt with its
     * rows, saved flags and tab page. uniqueVal must not be null, since it is read for every
     * entity; entities absent from allEntity are dropped.
     */
    public static void rebuildEntryEntityAndInit(IFormView view, IDataModel model, boolean isImport, boolean isDownloadCond, boolean isOpen, Boolean isClear,
                                                 Boolean canEdit, Boolean baseCanEdit, LinkedHashMap<String, String> allEntity, OperationStatus operationStatus,
                                                 JSONObject orderObj, Map<String, Map<String, Object>> uniqueVal) {
        // The snapshot must be taken before the grid is cleared below; in the other order every
        // saved flag and row id would be lost.
        Map<String, Map<String, LinkedHashMap<String, Object>>> entityMap = TemplateEntityFieldUtil.getEntityMap(model);
        DynamicObject bizobject = (DynamicObject) model.getValue("entity");
        String entityNumber = bizobject.getString("number");

        // Clearing happens inside the same beginInit/endInit bracket the class puts around every
        // bulk grid edit.
        model.beginInit();
        model.deleteEntryData("tpltreeentryentity");
        model.endInit();

        // 按照实体顺序及字段顺序重新排序，后续遍历处理也按照排序后的结果
        Map<String, Map<String, LinkedHashMap<String, Object>>> orderEntityMap = sortField(allEntity, orderObj, entityMap);
        // Shared fallback for entities that have no entry in the uniqueVal map.
        List<String> emptyList = new ArrayList<>();
        for (Map.Entry<String, Map<String, LinkedHashMap<String, Object>>> entryMap : orderEntityMap.entrySet()) {
            // Keys have the form "childentity:root" as built by getEntityMap; the second part is
            // the entity number used for metadata, uniqueVal lookup and dataMap keys.
            String[] split = entryMap.getKey().split(":");
            String entityId = split[0];
            String number = split[1];
            Map<String, LinkedHashMap<String, Object>> dataMap = entryMap.getValue();
            Map<String, Object> data = uniqueVal.get(number);
            // A missing entry gives an empty uniqueval, which ticks nothing here and locks nothing
            // in buildFldTreeNode.
            String uniqueval = ObjectUtils.isEmpty(data) ? "" : (String) data.get("uniqueVal");
            List<String> cancelUnique = ObjectUtils.isEmpty(data) ? emptyList : (List<String>) data.get("cancelUnique");
            // Only the selected main entity's unique fields are pre-ticked in the snapshot; e.g.
            // uniqueval "number,name" for entity E ticks dataMap["E.number"] and
            // dataMap["E.name"], and names with no snapshot row are skipped.
            if (number.equals(entityNumber) && StringUtils.isNotBlank(uniqueval)) {
                for (String fieldNumber : uniqueval.split(",")) {
                    if (StringUtils.isNotBlank(fieldNumber)) {
                        String dataKey = number + "." + fieldNumber;
                        LinkedHashMap<String, Object> dataValue = dataMap.get(dataKey);
                        if (!ObjectUtils.isEmpty(dataValue)) {
                            dataValue.put(FIELD_ISIMPORT, Boolean.TRUE);
                            dataValue.put(FIELD_ISMUSTINPUT, Boolean.TRUE);
                        }
                    }
                }
            }
            // Metadata lookup by number; its display name becomes the tab page title.
            MainEntityType mainType = EntityMetadataCache.getDataEntityType(number);
            String name = mainType.getDisplayName().getLocaleValue();

            // Appends this entity's rows to the emptied grid, reusing saved row ids from dataMap
            // so rows keep their identity across rebuilds.
            TemplateEntityFieldUtil.newInstance().addTreeEntryRow(new EntityFieldContext(model, view, number, "tpltreeentryentity", isImport, isOpen,
                    canEdit, baseCanEdit, uniqueval, dataMap));
            // isClear true skips the restore, leaving the metadata defaults set while rows were
            // built.
            if (!isClear) {
                TemplateEntityFieldUtil.newInstance().resetCustomStyles(view, model, "tpltreeentryentity", number, dataMap, isImport);
            }

            // One tab page per entity, keyed by the first part of the snapshot key and titled with
            // the display name.
            TemplateFormCommonUtil.addTabPage(view, new CustomTabPage(entityId, name), number, isImport, isDownloadCond, isOpen, isClear, canEdit, baseCanEdit,
                    uniqueval, dataMap, operationStatus);
        }
    }

    /**
     * Returns snapshot entries in allEntity order, keeping only keys found in both maps; e.g.
     * allEntity {B, A} and entityMap {A, B, C} give {B, A}. Per entity, orderObj[number] holds a
     * JSON list of field names; when present and non-empty it reorders the fields through
     * getOrderedFieldMap, otherwise snapshot order stays.
     */
    private static Map<String, Map<String, LinkedHashMap<String, Object>>> sortField(LinkedHashMap<String, String> allEntity, JSONObject orderObj,
                                                                                     Map<String, Map<String, LinkedHashMap<String, Object>>> entityMap) {
        Map<String, Map<String, LinkedHashMap<String, Object>>> orderEntityMap = new LinkedHashMap<>(allEntity.size());
        for (Map.Entry<String, String> allEntityEntry : allEntity.entrySet()) {
            // allEntity有，entityMap也要有
            for (Map.Entry<String, Map<String, LinkedHashMap<String, Object>>> entryMap : entityMap.entrySet()) {
                if (entryMap.getKey().equals(allEntityEntry.getKey())) {
                    if (ObjectUtils.isEmpty(orderObj)) {
                        orderEntityMap.put(entryMap.getKey(), entryMap.getValue());
                    } else {
                        String[] split = entryMap.getKey().split(":");
                        String entityId = split[0];
                        String number = split[1];
                        // A missing or empty list for this number leaves the entity's fields in
                        // snapshot order.
                        List<String> fieldOrder = (List<String>) JSON.parseObject(orderObj.getString(number), List.class);
                        if (CollectionUtils.isNotEmpty(fieldOrder)) {
                            orderEntityMap.put(entryMap.getKey(), getOrderedFieldMap(fieldOrder, entryMap, number));
                        } else {
                            orderEntityMap.put(entryMap.getKey(), entryMap.getValue());
                        }
                    }
                }
            }
        }
        return orderEntityMap;
    }

    /**
     * 生成排序好的字段map
     *
     * @param fieldOrder 排序好的字段key集合
     * @param entryMap   页签实体id和字段的map
     * @param number     实体number
     * @return 排序好的字段map
     */
    private static Map<String, LinkedHashMap<String, Object>> getOrderedFieldMap(List<String> fieldOrder,
                                                                                 Map.Entry<String, Map<String, LinkedHashMap<String, Object>>> entryMap,
                                                                                 String number) {
        // Walks the snapshot in its own order, but at the first field met from a parent group
        // named in fieldOrder it emits that whole group in fieldOrder; every emitted row gets an
        // increasing seq. Example: fieldOrder [b, a], both under pid P, snapshot order a, b: at a,
        // b gets seq 1 and a seq 2, then a is put again with seq 3; b is later skipped, so the
        // result order is b, a.
        int index = 0;
        Map<String, LinkedHashMap<String, Object>> fieldMap = entryMap.getValue();
        // Groups the saved order by parent row id, so siblings keep their saved order; names no
        // longer in the snapshot are dropped.
        ArrayListMultimap<Long, String> fieldOrderMultimap = ArrayListMultimap.create();
        for (String field : fieldOrder) {
            LinkedHashMap<String, Object> fieldInfo = fieldMap.get(number + "." + field);
            // 排序中已不存在的字段跳过
            if (fieldInfo == null) {
                continue;
            }
            // The pid must be the Long that getEntityMap stored from the row.
            fieldOrderMultimap.put((Long) fieldInfo.get(FIELD_PID), field);
        }
        Map<String, LinkedHashMap<String, Object>> seqFieldMap = new LinkedHashMap<>(fieldMap.size());
        for (Map.Entry<String, LinkedHashMap<String, Object>> fieldMapEntry : fieldMap.entrySet()) {
            String key = fieldMapEntry.getKey();
            // Fields already emitted with an earlier sibling group are skipped; this is what moves
            // them out of snapshot order.
            if (seqFieldMap.containsKey(key)) {
                continue;
            }
            LinkedHashMap<String, Object> value = fieldMapEntry.getValue();
            Long id = (Long) value.get(FIELD_PID);
            List<String> fields = fieldOrderMultimap.get(id);
            String entityField = StringUtils.EMPTY;
            // Keys are "root.name"; the header key "root." and the bare root split to one part,
            // and primary-key keys "root.entry.id" split to three, so both leave entityField
            // empty.
            String[] split = key.split("\\.");
            if (split.length == 2) {
                entityField = split[1];
            }
            // Primary-key rows and fields listed under their parent go through the group branch;
            // fields absent from fieldOrder keep their snapshot position.
            if (needGenerateSeq(key, fields, entityField)) {
                // 生成分录或子实体的字段seq
                for (String field : fields) {
                    LinkedHashMap<String, Object> fieldDetail = fieldMap.get(number + "." + field);
                    if (ObjectUtils.isEmpty(fieldDetail)) {
                        continue;
                    }
                    seqFieldMap.put(number + "." + field, fieldDetail);
                    fieldDetail.put(FIELD_SEQ, ++index);
                }
                // 分录或子实体字段后生成，保持跟单据头字段一致
                seqFieldMap.put(key, value);
                value.put(FIELD_SEQ, ++index);
            } else {
                // 生成主实体的字段seq
                seqFieldMap.put(key, value);
                value.put(FIELD_SEQ, ++index);
            }
        }
        return seqFieldMap;
    }

    /**
     * 生成顺序判断
     *
     * @param key         字段key
     * @param fields      依赖字段
     * @param entityField 实体采用字段名称
     * @return 是否需要生成字段顺序
     */
    private static boolean needGenerateSeq(String key, List<String> fields, String entityField) {
        // True for id keys or when the field's own name is listed in the saved order for its
        // parent; Guava's multimap returns an empty list, never null, for an unknown pid, so the
        // contains check cannot fail on null.
        return FIELD_ID.equals(entityField) || key.endsWith(".id")
                || (StringUtils.isNotBlank(entityField) && CollectionUtils.isNotEmpty(fields) && fields.contains(entityField));
    }


    /**
     * Groups the grid rows into one ordered field map per root entity, keeping importable field
     * rows only, then numbers them and orders tabs by allEntity. Each field row records its label
     * and a group index that rises at every entity node row below a root. Example: root, header
     * node, f1, f2, entry node, g1 gives f1 and f2 group 1 and g1 group 2. A root row must precede
     * any field row.
     */
    public static Map<CustomTabPage, Map<String, LinkedHashMap<String, Object>>> getEntityCssMap(IDataModel model, LinkedHashMap<String, String> allEntity) {
        DynamicObjectCollection dynColl = model.getEntryEntity("tpltreeentryentity");
        String root = "";
        CustomTabPage entityMapKey = null;
        int index = 0;
        Map<CustomTabPage, Map<String, LinkedHashMap<String, Object>>> entityMap = new LinkedHashMap<>(16);
        for (DynamicObject dyn : dynColl) {
            Long pid = dyn.getLong(FIELD_PID);
            boolean isField = dyn.getBoolean(FIELD_ISFIELD);
            boolean isImport = dyn.getBoolean(FIELD_ISIMPORT);
            if (isSubField(pid, isField)) {
                // 为适配父子实体分别从上到下排序，例如下例：a11排在a12前面，其子字段b11、b12紧跟其后
                // a11，a12，b11，b12，a2，a3，需要给父子字段、子字段增加父字段唯一标识，便于后面分别排序；
                index++;
            }
            // Entity rows are always examined so root rows open a new tab; field rows only when
            // importable.
            if (isImport || !isField) {
                LinkedHashMap<String, Object> data = new LinkedHashMap<>(16);
                data.put(FIELD_NAME, dyn.getString(FIELD_NAME));
                data.put(FIELD_PID, index);
                if (pid != null && pid != 0L) {
                    Map<String, LinkedHashMap<String, Object>> dataMap = entityMap.get(entityMapKey);
                    String fieldNumber = dyn.getString(FIELD_ENTITYNUMBER);
                    fieldNumber = "billhead".equals(fieldNumber) ? "" : fieldNumber;
                    // The header, the main id and entry primary keys ("entry.id") never enter the
                    // tab data.
                    if (isField && StringUtils.isNotBlank(fieldNumber) && !FIELD_ID.equals(fieldNumber) && !fieldNumber.endsWith(".id")) {
                        dataMap.put(fieldNumber, data);
                    }
                } else {
                    root = dyn.getString(FIELD_ENTITYNUMBER);
                    String entityName = dyn.getString(FIELD_ENTITYNAME);
                    // Each root row opens a new tab page entry; later field rows fill its map
                    // until the next root row.
                    entityMapKey = new CustomTabPage(root, entityName);
                    Map<String, LinkedHashMap<String, Object>> dataMap = new LinkedHashMap<>(16);
                    entityMap.put(entityMapKey, dataMap);
                }
            }
        }

        for (Map.Entry<CustomTabPage, Map<String, LinkedHashMap<String, Object>>> customTabPageMapEntry : entityMap.entrySet()) {
            Map<String, LinkedHashMap<String, Object>> value = customTabPageMapEntry.getValue();
            // seq restarts at 1 for every tab and follows grid order.
            int i = 1;
            for (Map.Entry<String, LinkedHashMap<String, Object>> field : value.entrySet()) {
                LinkedHashMap<String, Object> data = field.getValue();
                data.put(FIELD_SEQ, i++);
            }
        }

        // 按照allEntity中的顺序排序
        Map<CustomTabPage, Map<String, LinkedHashMap<String, Object>>> linkedEntityMap = new LinkedHashMap<>(16);
        for (Map.Entry<String, String> entity : allEntity.entrySet()) {
            // Only the part before ":" is compared with each tab page key; tabs not named in
            // allEntity are left out of the result.
            String key = entity.getKey().split(":")[0];
            for (Map.Entry<CustomTabPage, Map<String, LinkedHashMap<String, Object>>> customTabPageMapEntry : entityMap.entrySet()) {
                String tabPageKey = customTabPageMapEntry.getKey().getTabPageKey();
                if (key.equals(tabPageKey)) {
                    linkedEntityMap.put(customTabPageMapEntry.getKey(), customTabPageMapEntry.getValue());
                }
            }
        }
        return linkedEntityMap;
    }

    /**
     * 判断是否是非根实体的实体节点行
     *
     * @param pid     上级id
     * @param isField 是否字段
     * @return 是否是非根实体的实体节点行
     */
    private static boolean isSubField(Long pid, boolean isField) {
        // Root rows have pid null or 0, so only entity node rows below a root count.
        return !isField && pid != null && pid != 0L;
    }

    /**
     * Snapshots every grid row, keyed first by "childentity:root" and then by row key: the root
     * row under the bare root key, other rows under "root." plus their fieldnumber, with
     * "billhead" read as empty. Each value keeps id, pid, flags, seq and attribute columns. The
     * outer map is a HashMap, so entity order is not kept; sortField reapplies it from allEntity.
     */
    public static Map<String, Map<String, LinkedHashMap<String, Object>>> getEntityMap(IDataModel model) {
        DynamicObjectCollection dynColl = model.getEntryEntity("tpltreeentryentity");
        String root = "";
        String entityMapKey = "";
        Map<String, Map<String, LinkedHashMap<String, Object>>> entityMap = new HashMap<>(16);
        for (DynamicObject dyn : dynColl) {
            Long pid = dyn.getLong(FIELD_PID);
            LinkedHashMap<String, Object> data = new LinkedHashMap<>(16);
            data.put(FIELD_ID, dyn.getPkValue());
            data.put(FIELD_PID, pid);
            String entitydescription = dyn.getString("entitydescription");
            data.put("entitydescription", entitydescription);
            if (StringUtils.isNotEmpty(entitydescription)) {
                try {
                    // entitydescription is a JSON object whose values are themselves serialized
                    // LocaleString JSON; their non-empty local values are joined with commas into
                    // displayname.
                    Map<String, String> map = SerializationUtils.fromJsonString(entitydescription, Map.class);
                    List<String> list = new ArrayList<>(4);
                    map.values().forEach(x -> {
                        LocaleString lang = SerializationUtils.fromJsonString(x, LocaleString.class);
                        if (StringUtils.isNotEmpty(lang.getLocaleValue())) {
                            list.add(lang.getLocaleValue());
                        }
                    });
                    data.put("displayname", String.join(",", list));
                } catch (Throwable e) {
                    logger.warn(e);
                }
            }
            data.put(FIELD_ISMUSTINPUT, dyn.getBoolean(FIELD_ISMUSTINPUT));
            data.put(FIELD_ISIMPORT, dyn.getBoolean(FIELD_ISIMPORT));
            data.put(FIELD_ISDOWNLOADCOND, dyn.getBoolean(FIELD_ISDOWNLOADCOND));
            data.put(FIELD_ISCONDGETDATA, dyn.getBoolean(FIELD_ISCONDGETDATA));
            data.put(FIELD_FIELDIMPORTDESC, dyn.getString(FIELD_FIELDIMPORTDESC));
            data.put(FIELD_ISFIELD, dyn.getBoolean(FIELD_ISFIELD));
            data.put(FIELD_SEQ, dyn.getInt(FIELD_SEQ));
            data.put("imptattr", dyn.getString("imptattr"));
            data.put("exptattr", dyn.getString("exptattr"));
            data.put("issheet", dyn.getString("issheet"));
            // Non-root rows go into the map of the most recent root row, so rows must follow their
            // root in grid order.
            if (pid != null && pid != 0L) {
                Map<String, LinkedHashMap<String, Object>> dataMap = entityMap.get(entityMapKey);
                String fieldNumber = dyn.getString(FIELD_ENTITYNUMBER);
                fieldNumber = "billhead".equals(fieldNumber) ? "" : fieldNumber;
                // E.g. root "E" with field "name" gives key "E.name", an entry primary key gives
                // "E.entry.id", and the header row gives "E.".
                dataMap.put(root + "." + fieldNumber, data);
            } else {
                // A root row resets the prefix used for every following row until the next root
                // row.
                root = dyn.getString(FIELD_ENTITYNUMBER);

                entityMapKey = dyn.getString(FIELD_ENTITYFID) + ":" + root;
                Map<String, LinkedHashMap<String, Object>> dataMap = new LinkedHashMap<>(16);
                dataMap.put(root, data);
                entityMap.put(entityMapKey, dataMap);
            }
        }
        return entityMap;
    }

    /**
     * Copies the flags and attributes saved in dataMap back onto the rebuilt grid, matching rows
     * by the same "root.fieldnumber" key getEntityMap built. The root parameter is overwritten
     * whenever a root row is met. Rows with no saved data keep their metadata defaults.
     */
    public void resetCustomStyles(IFormView view, IDataModel model, String treeentryentity, String root,
                                  Map<String, LinkedHashMap<String, Object>> dataMap, boolean isImport) {
        DynamicObjectCollection dynColl = model.getEntryEntity(treeentryentity);
        // 基础资料字段的导入格式配置
        Map<String, Map<String, Object>> importF7BdFormatConfig = getImportF7BdFormatConfig(root);

        // Row index kept in step with the collection; it advances for every row, restored or not.
        int i = 0;
        model.beginInit();
        for (DynamicObject dyn : dynColl) {
            // 从dataMap重新加载
            if (dataMap != null) {
                String propName = dyn.getString(FIELD_ENTITYNUMBER);
                Long pid = dyn.getLong(FIELD_PID);
                String fullPropName = propName;
                // A root row restores under its bare key and sets the prefix for the rows after
                // it.
                if (pid == null || pid == 0L) {
                    root = propName;
                } else {
                    fullPropName = root + "." + propName;
                }
                Map<String, Object> data = dataMap.get(fullPropName);

                if (data != null) {
                    model.setValue("entitydescription", data.get("entitydescription"), i);
                    model.setValue("displayname", data.get("displayname"), i);
                    model.setValue(FIELD_ISIMPORT, data.get(FIELD_ISIMPORT), i);
                    model.setValue(FIELD_ISMUSTINPUT, data.get(FIELD_ISMUSTINPUT), i);
                    model.setValue(FIELD_ISDOWNLOADCOND, data.get(FIELD_ISDOWNLOADCOND), i);
                    model.setValue(FIELD_ISCONDGETDATA, data.get(FIELD_ISCONDGETDATA), i);
                    model.setValue(FIELD_FIELDIMPORTDESC, data.get(FIELD_FIELDIMPORTDESC), i);
                    //非导入的不设置属性
                    if (Boolean.TRUE.equals(data.get(FIELD_ISIMPORT))) {
                        model.setValue("imptattr", data.get("imptattr"), i);
                        model.setValue("issheet", data.get("issheet"), i);
                        String exptattr = (String) data.get("exptattr");
                        model.setValue("exptattr", exptattr, i);
                        if (view.getEntityId().equalsIgnoreCase("hies_tplfieldconf")) {
                            Map<String, Object> imptFormatConfig = importF7BdFormatConfig.get(propName);
                            // Identity comparison works because getInitF7BdFormatConfig stores the
                            // Boolean.TRUE and Boolean.FALSE constants.
                            if (imptFormatConfig != null && imptFormatConfig.get("canEdit") == Boolean.TRUE) {
                                //  f7设为可选，只能导入的列才重新设置状态
                                view.setEnable(true, i, new String[]{"imptattr"});
                                //单表sheet页签状态
                                view.setEnable(true, i, new String[]{"issheet"});
                            }
                        }
                        // The saved comma list of export keys is shown as display names while the
                        // raw list is kept in exptattrtemp; e.g. "number,name" is passed to
                        // getExportPropsDisplayName as two keys.
                        if (view.getEntityId().equalsIgnoreCase("hies_tplfieldconf") && StringUtils.isNotEmpty(exptattr)) {
                            List<String> lists = Arrays.asList(StringUtils.split(exptattr, ","));
                            String displayName = TemplateExportAttrUtil.getExportPropsDisplayName(root, view, lists, i);
                            model.setValue("exptattr", displayName, i);
                            model.setValue("exptattrtemp", exptattr, i);
                            view.setEnable(true, i, new String[]{"exptattr"});
                        }
                    }
                }
            }
            i++;
        }
        model.endInit();
    }

    /**
     * Appends one entity's rows to the grid without clearing it and with primary-key rows
     * included. A query entity is built as its main entity plus each join entity, each as its own
     * root; the grid view is refreshed and expanded at the end.
     */
    public void addTreeEntryRow(EntityFieldContext entityFieldContext) {
        String treeEntryEntity = entityFieldContext.getTreeEntryEntity();
        IFormView view = entityFieldContext.getView();
        // With the primary key requested, getSortProperties puts the primary key, and pid for tree
        // entries, at the top unless the page cache tmpltype is "EXPT".
        entityFieldContext.setNeedPrimaryKey(true);

        TreeEntryGrid treeEntryGrid = (TreeEntryGrid) entityFieldContext.getView().getControl(entityFieldContext.getTreeEntryEntity());
        treeEntryGrid.queryTreeNodeChildren();

        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityFieldContext.getEntityNumber());
        List<MainEntityType> entityTypes = new ArrayList<>();

        // The inheritance flag is set when HisModelController reports the LINETIMESEQ_TPL number
        // for this entity.
        Boolean inhRelation =
                EnumEntityTpl.LINETIMESEQ_TPL.getNumber().equals(HisModelController.getInstance().entityInhRelation(entityFieldContext.getEntityNumber()));
        entityFieldContext.setInhRelation(inhRelation);

        boolean isQueryEntity = false;
        if (mainType instanceof QueryEntityType) {
            QueryEntityType queryType = (QueryEntityType) mainType;
            entityTypes.add(queryType.getMainEntityType());
            entityTypes.addAll(queryType.getAllJoinEntityType());
            isQueryEntity = true;
        } else {
            entityTypes.add(mainType);
        }

        for (MainEntityType mainEntityType : entityTypes) {
            // Must be written before each rebuild: setPropFullName and sortPropertiesByDataMap
            // read rootEntityNumber to build full names.
            entityFieldContext.getView().getPageCache().put("rootEntityNumber", mainEntityType.getName());
            rebuildFldTreeRows(entityFieldContext, mainEntityType);
        }

        entityFieldContext.getView().updateView(treeEntryEntity);
        TreeEntryGrid grid = (TreeEntryGrid) view.getControl(treeEntryEntity);
        grid.setCollapse(false);
    }

    // 为实体树构建实体分录及实体字段树行
    public void buildBillTreeFieldsExt(EntityFieldContext entityFieldContext) {
        // Rebuilds the grid for the context entity from scratch: it clears existing rows first,
        // omits primary-key rows, and runs the whole build inside a single beginInit/endInit
        // bracket, so no saved row ids are needed.
        String treeEntryEntity = entityFieldContext.getTreeEntryEntity();
        IFormView view = entityFieldContext.getView();
        IDataModel model = entityFieldContext.getModel();
        String entityNumber = entityFieldContext.getEntityNumber();
        // Unlike addTreeEntryRow, no primary-key or pid rows are put at the top.
        entityFieldContext.setNeedPrimaryKey(false);
        model.beginInit();
        // 先清空原来的行
        model.deleteEntryData(treeEntryEntity);
        // Query entities expand to their main and join entity types, the same way addTreeEntryRow
        // does.
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        List<MainEntityType> entityTypes = new ArrayList<>();

        Boolean inhRelation =
                EnumEntityTpl.LINETIMESEQ_TPL.getNumber().equals(HisModelController.getInstance().entityInhRelation(entityNumber));
        entityFieldContext.setInhRelation(inhRelation);

        boolean isQueryEntity = false;
        if (mainType instanceof QueryEntityType) {
            QueryEntityType queryType = (QueryEntityType) mainType;
            entityTypes.add(queryType.getMainEntityType());
            entityTypes.addAll(queryType.getAllJoinEntityType());
            isQueryEntity = true;
        } else {
            entityTypes.add(mainType);
        }
        for (MainEntityType mainEntityType : entityTypes) {
            view.getPageCache().put("rootEntityNumber", mainEntityType.getName());
            rebuildFldTreeRows(entityFieldContext, mainEntityType);
        }
        view.updateView(treeEntryEntity);
        // Cache is refreshed after the view update and before the grid is expanded.
        model.updateCache();

        // 展开节点
        TreeEntryGrid grid = (TreeEntryGrid) view.getControl(treeEntryEntity);
        grid.setCollapse(false);
        model.endInit();
    }

    /**
     * Builds one root's rows: it creates the root row, reuses its saved id and pid, registers it
     * in entityIndexMapping, writes the entity columns, then hands over to buildEntryTreeRow for
     * the node and field rows.
     */
    private void rebuildFldTreeRows(EntityFieldContext entityFieldContext, MainEntityType mainType) {
        IDataModel model = entityFieldContext.getModel();
        IFormView view = entityFieldContext.getView();
        String entityNumber = entityFieldContext.getEntityNumber();
        boolean isImport = entityFieldContext.isImportFlag();
        String treeEntryEntity = entityFieldContext.getTreeEntryEntity();
        Map<String, LinkedHashMap<String, Object>> dataMap = entityFieldContext.getDataMap();
        // 获取可导入/导出的字段元数据
        List<EntityItem<?>> newItems = filterEntityItems(mainType, isImport);

        // 获取字段列表的展示排序，ap中的index
        List<ControlAp<?>> aps = getFormMetadata(mainType.getName());

        // 先为根实体添加字段行
        model.beginInit();
        // The second slot stays null for a root; only entity nodes record their last field row.
        Integer[] pRow = new Integer[] {model.createNewEntryRow(treeEntryEntity), null};
        model.endInit();
        // Saved ids are applied before other columns so the root row keeps its identity across
        // rebuilds.
        fillExistingRowIdAndPid(model, view, treeEntryEntity, mainType.getName(), dataMap, pRow[0]);
        entityIndexMapping.put(mainType.getName(), pRow);
        fillPartialFieldsInfo(view, entityNumber, model, mainType.getDisplayName().toString(), mainType.getName(), pRow[0]);

        buildEntryTreeRow(entityFieldContext, mainType, newItems, aps, pRow);
    }

    /**
     * Walks every entity of the type except sub-entries, inserting a node row under its parent and
     * its field rows under it. row[0] holds a node row that was inserted but not yet used; an
     * entity with no properties leaves it for the next entity, and any leftover is deleted at the
     * end.
     */
    private void buildEntryTreeRow(EntityFieldContext entityFieldContext, MainEntityType mainType, List<EntityItem<?>> newItems, List<ControlAp<?>> aps,
                                   Integer[] pRow) {
        IFormView view = entityFieldContext.getView();
        IDataModel model = entityFieldContext.getModel();
        String treeEntryEntity = entityFieldContext.getTreeEntryEntity();

        // Arrays let entitySortAndBuild update these values across calls.
        boolean[] isAllCheck = new boolean[] {false};
        int[] row = new int[] {-1};

        // 分录实体添加字段行
        for (Map.Entry<String, EntityType> entry : mainType.getAllEntities().entrySet()) {
            EntityType entityType = entry.getValue();
            // 子分录字段不做处理
            if (entityType instanceof SubEntryType) {
                continue;
            }
            buildEntryCollection(entry);
            entitySortAndBuild(entityFieldContext, mainType, newItems, aps, pRow, row, isAllCheck, entry);
        }
        // Stored as the set's text form, e.g. "[entryentity, subentryentity]".
        view.getPageCache().put("entryCollection", entryCollection.toString());
        view.getPageCache().put("subEntryCollection", subEntryCollection.toString());

        // 移除无用行
        if (row[0] > 0) {
            model.beginInit();
            model.deleteEntryRow(treeEntryEntity, row[0]);
            model.endInit();
        }

        // 设置必填状态
        if (isAllCheck[0]) {
            model.setValue(FIELD_ISMUSTINPUT, Boolean.TRUE, pRow[0]);
            model.setValue(FIELD_ISIMPORT, Boolean.TRUE, pRow[0]);
            model.setValue(FIELD_ISDOWNLOADCOND, Boolean.TRUE, pRow[0]);
            model.setValue(FIELD_ISCONDGETDATA, Boolean.TRUE, pRow[0]);
        }
    }

    /**
     * Handles one entity: it skips link and name-version entries, maps the main entity to the
     * header node, inserts or reuses a node row under the parent's row, restores saved ids,
     * filters and orders properties, and builds field rows. The pRow argument is replaced by the
     * parent's mapping.
     */
    private void entitySortAndBuild(EntityFieldContext entityFieldContext, MainEntityType mainType, List<EntityItem<?>> newItems, List<ControlAp<?>> aps,
                                    Integer[] pRow, int[] row, boolean[] isAllCheck, Map.Entry<String, EntityType> entry) {
        IDataModel model = entityFieldContext.getModel();
        IFormView view = entityFieldContext.getView();
        Map<String, LinkedHashMap<String, Object>> dataMap = entityFieldContext.getDataMap();
        String treeEntryEntity = entityFieldContext.getTreeEntryEntity();
        boolean isNeedPrimaryKey = entityFieldContext.isNeedPrimaryKey();

        EntityType entityType = entry.getValue();

        // 跳过关联分录和名称版本分录
        if (entityType instanceof LinkEntryType || entityType instanceof NameVersionEntryType) {
            return;
        }

        String entityNodeId = entityType.getName();
        String entityNodeName = "";

        if (entityType.getDisplayName() != null) {
            entityNodeName = entityType.getDisplayName().toString();
        }

        // 主实体显示为单据头节点
        if (entityType instanceof MainEntityType) {
            // The header node shows the localized RES_BILLHEAD_NAME text and an empty key, so its
            // snapshot key is "root." as in getEntityMap.
            entityNodeName = RES_BILLHEAD_NAME;
            entityNodeId = "";
        }

        IDataEntityType parentType = entityType.getParent();
        // The main entity has no parent and maps to its own name, the root row registered in
        // rebuildFldTreeRows.
        pRow = entityIndexMapping.get(parentType != null ? parentType.getName() : entityType.getName());

        // Reuses a node row left from an entity that had no properties instead of inserting
        // another.
        if (row[0] < 0) {
            model.beginInit();
            row[0] = model.insertEntryRow(treeEntryEntity, pRow[0]);
            model.endInit();
        }

        // E.g. root "E" with entry "entry" looks up saved data under "E.entry"; the header looks
        // it up under "E.".
        fillExistingRowIdAndPid(model, view, treeEntryEntity, mainType.getName() + "." + entityNodeId, dataMap, row[0]);

        // Kept: named properties that are either non-join properties of a query entity or pass
        // isPropertyImport.
        List<IDataEntityProperty> properties = entityType.getFields().values().stream().filter(prop -> prop.getName() != null
                && (entityType instanceof QueryEntityType && !(prop instanceof JoinProperty) || isPropertyImport(newItems, prop))).collect(Collectors.toList());

        // 获取字段排序，并处理子实体字段
        getSortProperties(view, properties, aps, dataMap != null ? dataMap.keySet() : null, entityType, isNeedPrimaryKey);

        boolean isAllChildrenCheck = true;
        if (!properties.isEmpty()) {
            isAllChildrenCheck = buildEntryFieldTreeRow(entityFieldContext, mainType, row[0], entry.getKey(), entityNodeId, entityNodeName, properties);
            if (!isAllChildrenCheck) {
                isAllCheck[0] = Boolean.FALSE;
            }
            // Reset so the next entity inserts its own node row; an entity with no properties
            // keeps the row for reuse.
            row[0] = -1;
        }
    }

    /**
     * Inserts one child row per property under the node row, fills each through buildFldTreeNode,
     * then writes the node's entity columns and flags. Returns true only when every property is
     * must-input.
     */
    private boolean buildEntryFieldTreeRow(EntityFieldContext entityFieldContext, MainEntityType mainType, int row, String entryKey, String entityNodeId,
                                           String entityNodeName, List<IDataEntityProperty> properties) {
        IDataModel model = entityFieldContext.getModel();
        IFormView view = entityFieldContext.getView();
        String entityNumber = entityFieldContext.getEntityNumber();
        String treeEntryEntity = entityFieldContext.getTreeEntryEntity();

        boolean isAllChildrenCheck = true;

        // 批量创建字段行
        model.beginInit();
        // Indices come back in insertion order, so rows[i] pairs with properties.get(i).
        int[] rows = model.batchInsertEntryRow(treeEntryEntity, row, properties.size());
        model.endInit();

        model.beginInit();
        int i = 0;
        for (IDataEntityProperty property : properties) {
            if (!buildFldTreeNode(entityFieldContext, property, rows[i], mainType)) {
                isAllChildrenCheck = false;
            }
            i++;
        }

        // 初始化实体的其他字段，如必填、可导入标记位
        fillPartialFieldsInfo(view, entityNumber, model, entityNodeName, entityNodeId, row);
        model.setValue(FIELD_ISMUSTINPUT, isAllChildrenCheck, row);
        model.setValue(FIELD_ISIMPORT, isAllChildrenCheck, row);
        model.setValue(FIELD_ISDOWNLOADCOND, isAllChildrenCheck, row);
        model.setValue(FIELD_ISCONDGETDATA, isAllChildrenCheck, row);

        // First registration wins; the last-row index is the last field row inserted for this
        // entity.
        if (!entityIndexMapping.containsKey(entryKey)) {
            entityIndexMapping.put(entryKey, new Integer[] {row, rows[rows.length - 1]});
        }
        model.endInit();
        return isAllChildrenCheck;
    }

    /**
     * Fills one field row: label, key, owning entity and default flags, restoring saved ids when a
     * snapshot exists. Primary keys get RES_ID_NAME and, in entries, key "entry.id"; a tree
     * entry's pid gets RES_SUPERIOR_ID_NAME and key "entry.pid". Returns whether the label ends
     * with an asterisk, i.e. must-input, not whether the row is importable.
     */
    private boolean buildFldTreeNode(EntityFieldContext entityFieldContext, IDataEntityProperty fldProperty, int row, MainEntityType mainType) {
        String entityNumber = entityFieldContext.getEntityNumber();
        IDataModel model = entityFieldContext.getModel();
        IFormView view = entityFieldContext.getView();
        String treeEntryEntity = entityFieldContext.getTreeEntryEntity();
        boolean isImport = entityFieldContext.isImportFlag();
        boolean isOpen = entityFieldContext.isOpenFlag();
        Map<String, LinkedHashMap<String, Object>> dataMap = entityFieldContext.getDataMap();

        DynamicProperty prop = (DynamicProperty) fldProperty;
        String fldNodeName = prop.getDisplayName() == null ? prop.getName() : prop.getDisplayName().toString();
        String fieldNumber = prop.getName();
        model.setValue(FIELD_ENTITYFID, entityNumber, row);
        if (prop == prop.getParent().getPrimaryKey()) {
            fldNodeName = RES_ID_NAME;
            // 分录主键的number为分录标识.id
            if (prop.getParent() instanceof EntryType) {
                fieldNumber = prop.getParent().getName() + "." + prop.getName();
            }
        } else if (prop.getName().equals(FIELD_PID) && prop.getParent() instanceof TreeEntryType) {
            fldNodeName = RES_SUPERIOR_ID_NAME;
            fieldNumber = prop.getParent().getName() + "." + prop.getName();
        }
        // The asterisk is the only must-input marker the later steps read, through the endsWith
        // check below.
        if (isMustInputField(fldProperty)) {
            fldNodeName = fldNodeName + "*";
        }
        // With a snapshot, the row reuses its saved id and pid before any column is written.
        if (dataMap != null) {
            DynamicObject rowObj = model.getEntryRowEntity(treeEntryEntity, row);
            restoreExistedRowInfo(mainType, dataMap, prop, fieldNumber, rowObj);
        }
        model.setValue(FIELD_NAME, fldNodeName, row);
        boolean ismustinput = fldNodeName.endsWith("*");

        String propFullName = setPropFullName(view, mainType, prop);
        // Properties recorded in newPropMap have no saved row; they are not pre-ticked, leaving
        // the choice to the user.
        boolean isNewProp = newPropMap.containsKey(propFullName);

        // On import templates in an open mode, existing must-input fields are ticked must-input
        // and importable, and their enable state follows the edit flag.
        if (ismustinput && !isNewProp && isImport && isOpen) {
            model.setValue(FIELD_ISMUSTINPUT, Boolean.TRUE, row);
            model.setValue(FIELD_ISIMPORT, Boolean.TRUE, row);
            view.setEnable(entityFieldContext.isEditFlag(), row, new String[] {FIELD_ISMUSTINPUT, FIELD_ISIMPORT});
        }

        if (entityFieldContext.isInhRelation() && FIELD_HIS_BSED.equals(entityNumber)) {
            model.setValue(FIELD_ISMUSTINPUT, Boolean.TRUE, row);
            model.setValue(FIELD_ISIMPORT, Boolean.TRUE, row);
            view.setEnable(entityFieldContext.isBaseEditFlag(), row, new String[] {FIELD_ISMUSTINPUT, FIELD_ISIMPORT});
        }
        // 唯一性字段的必填和可导入都默认选中，且不可编辑
        if (isUniqueval(entityFieldContext.getUniqueVal(), fieldNumber)) {
            model.setValue(FIELD_ISMUSTINPUT, Boolean.TRUE, row);
            model.setValue(FIELD_ISIMPORT, Boolean.TRUE, row);
            view.setEnable(Boolean.FALSE, row, new String[] {FIELD_ISMUSTINPUT, FIELD_ISIMPORT});
        }
        Boolean isImportValue = (Boolean) model.getValue(FIELD_ISIMPORT, row);
        // issheet applies only to importable single or multi base-data fields; other rows get it
        // emptied and disabled.
        if (Boolean.FALSE.equals(isImportValue) || !(prop instanceof BasedataProp || prop instanceof MulBasedataProp)) {
            model.setValue("issheet", "", row);
            view.setEnable(Boolean.FALSE, row, new String[] {"issheet"});
        }
        model.setValue(FIELD_ENTITYNUMBER, fieldNumber, row);
        model.setValue(FIELD_ISFIELD, Boolean.TRUE, row);

        // 初始化基础资料字段的导入格式
        initBdFormatConfig(entityFieldContext, fldProperty, row);
        return ismustinput;
    }

    /**
     * 当前字段是否是必输字段
     *
     * @param fldProperty 当前字段
     * @return 是否必输
     */
    private static boolean isMustInputField(IDataEntityProperty fldProperty) {
        // 当前字段是必输字段,单选基础资料、多选基础资料
        return fldProperty instanceof FieldProp && ((FieldProp) fldProperty).isMustInput() || (fldProperty instanceof BasedataProp && ((BasedataProp) fldProperty).isMustInput()) || (fldProperty instanceof MulBasedataProp
                && ((MulBasedataProp) fldProperty).isMustInput());
    }

    /**
     * 过滤出可导入（导出模板时为可导出）的实体字段
     *
     * @param mainType 当前实体类
     * @return 过滤后实体字段
     */
    public static List<EntityItem<?>> filterEntityItems(MainEntityType mainType, boolean isImport) {
        // Reads the runtime entity metadata by number and keeps Field items whose features allow
        // export for export templates, or import otherwise.
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(mainType.getName(), MetaCategory.Entity), MetaCategory.Entity);
        List<EntityItem<?>> entityItems = entityMetadata.getItems();
        boolean isExpt = !isImport;
        return entityItems.stream().filter(item -> item instanceof Field && (isExpt ? ((Field) item).getFeatures().isExportable() : ((Field) item).getFeatures().isImportable())).collect(Collectors.toList());
    }

    /**
     * Reads the form metadata and sorts its items: items without a parent first, then by parent id
     * text, then by index within the parent; e.g. (null,2), (p1,1), (null,1) sort to (null,1),
     * (null,2), (p1,1). The list from getItems is sorted in place.
     */
    private List<ControlAp<?>> getFormMetadata(String formId) {
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readMeta(MetadataDao.getIdByNumber(formId, MetaCategory.Form), MetaCategory.Form);
        List<ControlAp<?>> aps = formMetadata.getItems();
        Collections.sort(aps, new Comparator<ControlAp<?>>() {
            @Override
            public int compare(ControlAp<?> o1, ControlAp<?> o2) {
                int compareValue = 0;
                if (o1.getParentId() == null && o2.getParentId() == null) {
                    compareValue = 0;
                } else if (o1.getParentId() == null && o2.getParentId() != null) {
                    compareValue = -1;
                } else if (o1.getParentId() != null && o2.getParentId() == null) {
                    compareValue = 1;
                } else {
                    compareValue = o1.getParentId().compareTo(o2.getParentId());
                }
                if (compareValue != 0) {
                    return compareValue;
                }

                return Integer.compare(o1.getIndex(), o2.getIndex());
            }
        });
        return aps;
    }

    /**
     * Puts the saved id and pid of the row keyed nodeName onto the new row object so it keeps its
     * identity; with no snapshot or no matching key the row keeps the id it was created with.
     */
    private void fillExistingRowIdAndPid(IDataModel model, IFormView formView, String treeEntryEntity, String nodeName,
                                         Map<String, LinkedHashMap<String, Object>> dataMap, int row) {
        if (dataMap != null && !dataMap.isEmpty()) {
            DynamicObject rowObj = model.getEntryRowEntity(treeEntryEntity, row);
            Map<String, Object> rootData = dataMap.get(nodeName);
            if (rootData != null) {
                rowObj.set(FIELD_ID, rootData.get(FIELD_ID));
                rowObj.set(FIELD_PID, rootData.get(FIELD_PID));
            }
        }
    }

    /**
     * Writes the entity columns of a root or node row: the context entity number, display name,
     * entity key, the non-field marker and an empty issheet, and disables the description, display
     * name, hint and attribute columns.
     */
    private void fillPartialFieldsInfo(IFormView view, String number, IDataModel model, String entityName,
                                       String entityNumber, int row) {
        model.beginInit();
        model.setValue(FIELD_ENTITYFID, number, row);
        model.setValue(FIELD_ENTITYNAME, entityName, row);
        model.setValue(FIELD_ISFIELD, Boolean.FALSE, row);
        model.setValue(FIELD_ENTITYNUMBER, entityNumber, row);
        model.setValue("issheet", "", row);
        view.setEnable(Boolean.FALSE, row, new String[] {"entitydescription", "displayname", FIELD_FIELDIMPORTDESC, "imptattr", "exptattr",
                "issheet"});
        model.endInit();
    }

    /**
     * 构造分录字段和子分录字段
     *
     * @param entry 实体key与实体值
     */
    private void buildEntryCollection(Map.Entry<String, EntityType> entry) {

        // 拿到子分录字段和分录字段
        if (entry.getValue() instanceof SubEntryType) {
            subEntryCollection.add(entry.getKey());
        } else if (entry.getValue() instanceof EntryType) {
            // Entry keys are collected across entities and written to the page cache as text by
            // buildEntryTreeRow.
            entryCollection.add(entry.getKey());
        }
    }

    /**
     * 判断字段是否在唯一性字段中
     *
     * @param mainentityuniqueval 唯一性字段，逗号分隔
     * @param entityNumber        字段标识
     * @return 是否在唯一性字段中
     */
    private static boolean isUniqueval(String mainentityuniqueval, String entityNumber) {
        // Splits on commas with no trimming, so "number, name" does not match "name"; a blank list
        // matches nothing.
        boolean isUniqueval = false;
        if (StringUtils.isNotBlank(mainentityuniqueval)) {
            String[] split = mainentityuniqueval.split(",");
            List<String> uniquevalList = Arrays.asList(split);
            if (uniquevalList.contains(entityNumber)) {
                isUniqueval = true;
            }
        }
        return isUniqueval;
    }

    private void restoreExistedRowInfo(MainEntityType mainType, Map<String, LinkedHashMap<String, Object>> dataMap, DynamicProperty prop, String entityNumber,
                                       DynamicObject rowObj) {
        // Key built from the main entity name and the passed number; when acrossPropMap lists the
        // parent-qualified key, that key is used and no ids are copied.
        String mainEntityName = mainType.getName();
        String fullPropNumber = mainEntityName + "." + entityNumber;
        String curPropNumber = prop.getParent().getName() + "." + entityNumber;
        boolean isAcross = false;
        if (acrossPropMap.containsKey(mainEntityName) && acrossPropMap.get(mainEntityName).containsKey(curPropNumber)) {
            fullPropNumber = curPropNumber;
            isAcross = true;
        }
        // A saved row under the key gives this row its id and pid.
        Map<String, Object> fieldRow = dataMap.get(fullPropNumber);
        if (fieldRow != null && !isAcross) {
            rowObj.set(FIELD_ID, fieldRow.get(FIELD_ID));
            rowObj.set(FIELD_PID, fieldRow.get(FIELD_PID));
        }
    }

    /**
     * 判断字段是否可作为导入字段
     *
     * @param newItems 可导入/导出的字段
     * @param prop     当前字段
     */
    private boolean isPropertyImport(List<EntityItem<?>> newItems, IDataEntityProperty prop) {
        // 排除附件、附件计数及id、seq字段
        if (prop instanceof AttachmentProp || prop instanceof AttachmentCountProp || FIELD_ID.equalsIgnoreCase(prop.getName()) || FIELD_SEQ.equalsIgnoreCase(
                prop.getName())) {
            return false;
        }
        // Flex and item-class properties also need their controlling field among the allowed
        // items.
        String controlKey = null;
        if (prop instanceof FlexProp) {
            controlKey = ((FlexProp) prop).getBasePropertyKey();
        } else if (prop instanceof ItemClassProp) {
            controlKey = ((ItemClassProp) prop).getTypePropName();
        }
        boolean existControlField = false;
        boolean existProp = false;
        // One pass over the allowed items looks for the property, its controlling field and any
        // date or time range it belongs to.
        for (EntityItem<?> item : newItems) {
            // 日期区间
            if (item instanceof DateRangeField) {
                DateRangeField field = (DateRangeField) item;
                if (field.getStartDateFieldKey().equals(prop.getName()) || field.getEndDateFieldKey().equals(prop.getName())) {
                    // 将批量数据范围的日期字段存储下来 格式为 entiryName.fld的样式
                    dataRangeMap.put(prop.getParent().getName() + "." + prop.getName(), field.getKey());
                    existProp = true;
                    break;
                }
            } else if (item instanceof TimeRangeField) {
                TimeRangeField field = (TimeRangeField) item;
                if (field.getStartDateFieldKey().equals(prop.getName()) || field.getEndDateFieldKey().equals(prop.getName())) {
                    // 将批量数据范围的日期字段存储下来 格式为 entiryName.fld的样式
                    dataRangeMap.put(prop.getParent().getName() + "." + prop.getName(), field.getKey());
                    existProp = true;
                    break;
                }
            }
            if (controlKey != null && controlKey.equals(item.getKey())) {
                existControlField = true;
            }
            if (prop.getName().equals(item.getKey())) {
                existProp = true;
                // Stops early only once the controlling-field need is met; otherwise scanning goes
                // on to find it.
                if (controlKey == null || existControlField) {
                    break;
                }
            }
        }
        // E.g. a FlexProp whose base key is "x" needs both its own name and "x" among the allowed
        // items.
        return existProp && (controlKey == null || existControlField);
    }

    /**
     * Orders properties in place in stages: form layout order first, with range start and end
     * fields placed at their range control's slot; must-input properties moved ahead of the rest;
     * then, when a snapshot exists, saved order and the newPropMap of unsaved fields; finally the
     * primary key, and pid for tree entries, put at the top on request.
     */
    private void getSortProperties(IFormView formView, List<IDataEntityProperty> properties, List<ControlAp<?>> aps, Set<String> currSort, EntityType entityType,
                                   boolean isNeedPrimaryKey) {
        int j = 0;
        for (ControlAp<?> ap : aps) {
            if (!(ap instanceof FieldAp)) {
                continue;
            }
            for (int i = 0; i < properties.size(); i++) {
                IDataEntityProperty prop = properties.get(i);
                if (ap.getKey().equals(prop.getName())) {
                    // Swapping into slot j moves each matched property forward; e.g. [c, a, b]
                    // with layout a then b becomes [a, c, b] and then [a, b, c].
                    Collections.swap(properties, i, j++);
                    break;
                } else {
                    IDataEntityType rootEntityType = prop.getParent();
                    // Range fields are registered by entity name, so the walk climbs to the
                    // topmost entity to build the lookup key.
                    while (rootEntityType.getParent() != null) {
                        rootEntityType = rootEntityType.getParent();
                    }
                    String propFullName = rootEntityType.getName() + "." + prop.getName();
                    if (dataRangeMap.containsKey(propFullName) && dataRangeMap.get(propFullName).equals(ap.getKey())) {
                        Collections.swap(properties, i, j++);
                    }
                }
            }
        }

        // A stable split: relative order inside each group is kept, with must-input FieldProp
        // properties first.
        List<IDataEntityProperty> mustInputProps = new ArrayList<>();
        List<IDataEntityProperty> notMustInputProps = new ArrayList<>();
        for (IDataEntityProperty property : properties) {
            if (property instanceof FieldProp && ((FieldProp) property).isMustInput()) {
                mustInputProps.add(property);
            } else {
                notMustInputProps.add(property);
            }
        }
        mustInputProps.addAll(notMustInputProps);
        properties.clear();
        properties.addAll(mustInputProps);

        // 按照数据中的顺序排序
        if (currSort != null) {
            sortPropertiesByDataMap(formView, properties, currSort, entityType);
            getNewPropMap(formView, properties, currSort, entityType);
        }

        // The primary key is inserted last at index 0, so it ends up first and a tree entry's pid
        // second.
        if (isNeedPrimaryKey) {
            String templateType = formView.getPageCache().get("tmpltype");
            if (entityType != null && !"EXPT".equalsIgnoreCase(templateType)) {
                // 主键、树形分录的pid置顶
                if (entityType instanceof TreeEntryType) {
                    properties.add(0, entityType.getProperty(FIELD_PID));
                }
                properties.add(0, entityType.getPrimaryKey());
            }
        }
    }

    /**
     * Moves properties to follow the order of the snapshot keys; properties with no saved key stay
     * after the matched ones in their previous order. Full names are "root.name", or "E.id" and
     * "root.entry.id" for primary keys.
     */
    private void sortPropertiesByDataMap(IFormView formView, List<IDataEntityProperty> properties, Set<String> currSort, EntityType entityType) {
        String rootEntityNumber = formView.getPageCache().get("rootEntityNumber");
        int j = 0;
        List<String> currSortList = new ArrayList<>(currSort);
        if (currSortList.size() > 0) {
            String pkFullName = entityType.getName() + "." + entityType.getPrimaryKey().getName();
            if (!(entityType instanceof MainEntityType)) {
                pkFullName = rootEntityNumber + "." + pkFullName;
            }
            // When the snapshot lacks the primary key it is assumed to sit right after the first
            // key, the root row's own key.
            if (!currSortList.contains(pkFullName)) {
                currSortList.add(1, pkFullName);
            }
            // For the main entity, properties registered as cross-entity are adjusted before
            // matching.
            if (entityType instanceof MainEntityType) {
                handleAcrossedProperties(properties, rootEntityNumber);
            }

            for (String key : currSortList) {
                for (int i = 0; i < properties.size(); i++) {
                    IDataEntityProperty prop = properties.get(i);
                    String propFullName =
                            prop.getName().equals(entityType.getPrimaryKey().getName()) ? pkFullName : rootEntityNumber + "." + prop.getName();
                    String newProp = prop.getParent().getName() + "." + prop.getName();
                    if (acrossPropMap.containsKey(rootEntityNumber) && acrossPropMap.get(rootEntityNumber).containsKey(newProp)) {
                        propFullName = newProp;
                    }
                    if (key.equals(propFullName)) {
                        Collections.swap(properties, i, j++);
                        break;
                    } else if (dataRangeMap.containsKey(propFullName) && dataRangeMap.get(propFullName).equals(key)) {
                        Collections.swap(properties, i, j++);
                    }
                }
            }
        }
    }

    /**
     * Removes from the list the properties registered under other main entities and appends those
     * registered under the current root; null entries are skipped.
     */
    private void handleAcrossedProperties(List<IDataEntityProperty> properties, String rootEntityNumber) {
        for (Map.Entry<String, Map<String, IDataEntityProperty>> entry : acrossPropMap.entrySet()) {
            String entityNumber = entry.getKey();
            if (!StringUtils.equals(rootEntityNumber, entityNumber)) {
                for (IDataEntityProperty property : entry.getValue().values()) {
                    properties.remove(property);
                }
            } else {
                if (acrossPropMap.containsKey(rootEntityNumber)) {
                    for (IDataEntityProperty property : acrossPropMap.get(rootEntityNumber).values()) {
                        if (property != null) {
                            properties.add(property);
                        }
                    }
                }
            }
        }
    }

    /**
     * On the first snapshot key every property's full name is recorded; each snapshot key is then
     * removed, so what remains are properties with no saved row. Example: properties a, b, c and
     * snapshot keys "R", "R.a", "R.b" leave "R.c". The map belongs to the instance and grows over
     * every entity of one build.
     */
    private void getNewPropMap(IFormView formView, List<IDataEntityProperty> properties, Set<String> currSort, EntityType entityType) {
        List<String> currSortList = new ArrayList<>(currSort);
        if (currSortList.size() > 0) {
            boolean isNewPropMap = false;
            for (String key : currSortList) {
                for (int i = 0; i < properties.size(); i++) {
                    IDataEntityProperty prop = properties.get(i);

                    String propFullName = setPropFullName(formView, entityType, prop);

                    if (!isNewPropMap && !newPropMap.containsKey(propFullName)) {
                        newPropMap.put(propFullName, prop);
                    }
                }
                isNewPropMap = true;

                if (newPropMap.containsKey(key)) {
                    newPropMap.remove(key);
                }
            }
        }
    }

    /**
     * Same naming as sortPropertiesByDataMap: "E.id" for the main key, "R.entry.id" for an entry
     * key under root R, otherwise "R.name". The primary key is recognised by name.
     */
    private String setPropFullName(IFormView formView, EntityType entityType, IDataEntityProperty prop) {
        String rootEntityNumber = formView.getPageCache().get("rootEntityNumber");
        String pkFullName = entityType.getName() + "." + entityType.getPrimaryKey().getName();
        if (!(entityType instanceof MainEntityType)) {
            pkFullName = rootEntityNumber + "." + pkFullName;
        }
        String propFullName =
                prop.getName().equals(entityType.getPrimaryKey().getName()) ? pkFullName : rootEntityNumber + "." + prop.getName();
        return propFullName;
    }

    /**
     * 构建实体字段树节点
     *
     * @param parameter 构建字段树参数
     * @return 实体树根节点
     */
    public static TreeNode buildBillTreeNodes(QueryEntityTreeBuildParameter parameter, boolean isShowId, String val, boolean isImport) {
        // Builds a picker tree for a query entity: a bill node whose id is the main name plus val,
        // a header child with an optional id node and the base-data field nodes, and the join
        // entities' nodes hung under the node whose id matches their parent id, or under the bill
        // node when none does.
        MainEntityType mainType = parameter.getMainType();
        // E.g. main entity "E" with val "_x" gives the bill node id "E_x".
        TreeNode billNode = new TreeNode("", mainType.getName() + val, mainType.getDisplayName().toString());
        billNode.setIsOpened(true);
        // 获取关联实体的字段节点
        List<TreeNode> fldNodes = buildFldTreeNodes(parameter, isShowId, isImport);
        // 将节点列表转换为Map
        Map<String, TreeNode> nodeMap = new HashMap<>(16);
        for (TreeNode node: fldNodes) {
            nodeMap.put(node.getId(), node);
        }
        // 新建单据头节点，其余节点添加至单据节点
        TreeNode entityNode = new TreeNode(mainType.getName(), mainType.getName() + "billhead", ResManager.loadKDString("单据头", "TemplateFieldUtil_3",
                "hrmp-hies-import"));
        entityNode.setIsOpened(false);
        // 添加id
        if (isShowId) {
            TreeNode idNode = new TreeNode(mainType.getName(), mainType.getName() + ".id", "id");
            entityNode.addChild(idNode);
        }

        List<TreeNode> entryNodes = TemplateEntityFieldUtil.buildEntryFldRefPropNodes(mainType, null, null, billNode, mainType.getName(), parameter.isDynamicText(),
                isShowId);
        List<TreeNode> refNodes = TemplateEntityFieldUtil.buildBDFldRefPropNodes(mainType, null, null, billNode, mainType.getName(), parameter.isDynamicText(),
                isShowId, isImport);
        entityNode.addChildren(refNodes);
        entityNode.addChildren(entryNodes);

        billNode.addChild(entityNode);

        // Nodes whose parent id is not among the join nodes are reparented to the bill node.
        for (TreeNode childNode: fldNodes) {
            TreeNode parentNode = nodeMap.get(childNode.getParentid());
            // 顶级字段节点，归入单据节点
            if (parentNode == null) {
                childNode.setParentid(billNode.getId());
                billNode.addChild(childNode);
            } else {
                parentNode.addChild(childNode);
            }
        }
        return billNode;
    }

    /**
     * For the first query entity node, adds one node per child join entity under the first node's
     * alias, followed by an optional id node and its field nodes. While more than one query entity
     * is left, the head is removed from the parameter's list and the method recurses, so the
     * caller's list ends with its last element only.
     */
    public static List<TreeNode> buildFldTreeNodes(QueryEntityTreeBuildParameter parameter, boolean isShowId, boolean isImport) {
        List<TreeNode> nodes = new ArrayList<>();

        List<TreeNode> entityFldNodes = new ArrayList<>();
        if (parameter.getQueryEntityList() != null) {
            List<QueryEntityTreeNode> queryChildEntityList = parameter.getQueryEntityList().get(0).getChildList();

            if (queryChildEntityList != null) {
                for (QueryEntityTreeNode queryEntityTreeNode : queryChildEntityList) {

                    MainEntityType queryentityType = EntityMetadataCache.getDataEntityType(queryEntityTreeNode.getEntityNumber());
                    TreeNode queryentityNode =
                            new TreeNode(parameter.getQueryEntityList().get(0).getEntityAlias(), queryEntityTreeNode.getEntityAlias(),
                                    queryentityType.getDisplayName().toString());
                    entityFldNodes.add(queryentityNode);

                    TreeNode entityNode = new TreeNode(queryEntityTreeNode.getEntityAlias(), queryEntityTreeNode.getEntityAlias() + "billhead",
                            ResManager.loadKDString("单据头", "TemplateFieldUtil_3", "hrmp-hies-import"));
                    entityNode.setIsOpened(false);
                    List<TreeNode> entryNodes = TemplateEntityFieldUtil.buildEntryFldRefPropNodes(queryentityType, null, null, queryentityNode,
                            queryEntityTreeNode.getEntityAlias(), parameter.isDynamicText(), isShowId);
                    List<TreeNode> refNodes = TemplateEntityFieldUtil.buildBDFldRefPropNodes(queryentityType, null, null, queryentityNode,
                            queryEntityTreeNode.getEntityAlias(), parameter.isDynamicText(), isShowId, isImport);

                    if (isShowId) {
                        TreeNode idNode = new TreeNode(queryentityType.getName(), queryentityType.getName() + ".id", "id");
                        entityFldNodes.add(idNode);
                    }

                    // Field nodes follow their entity node in the flat list; buildBillTreeNodes
                    // then hangs them by parent id.
                    if (refNodes.size() > 0) {
                        entityFldNodes.addAll(refNodes);
                    }
                    if (entryNodes.size() > 0) {
                        entityFldNodes.addAll(entryNodes);
                    }
                }
            }
        }
        nodes.addAll(entityFldNodes);
        if (parameter.getQueryEntityList() != null && parameter.getQueryEntityList().size() > 1) {
            parameter.getQueryEntityList().remove(0);
            List<TreeNode> nextNodes = TemplateEntityFieldUtil.buildFldTreeNodes(parameter, isShowId, isImport);
            nodes.addAll(nextNodes);
        }

        return nodes;
    }

    private static List<TreeNode> buildEntryFldRefPropNodes(MainEntityType bdType, IDataEntityProperty matchedProperty, Class<?> matchedClassType,
                                                            TreeNode bdFldNode, String prefix, boolean isDynamicText, boolean isShowId) {
        List<TreeNode> refNodes = new ArrayList<>();

        IDataEntityType dataEntityType = EntityMetadataCache.getDataEntityType(bdType.getName());
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        for (IDataEntityProperty property : properties) {
            if (!(property instanceof EntryProp)) {
                continue;
            }
            EntityType entryType = ((EntryProp) property).getItemType();
            String entryPrefix = prefix + "." + property.getName();
            TreeNode entryNode = new TreeNode(bdFldNode.getId(), entryPrefix,
                    entryType.getDisplayName() == null ? property.getName() : entryType.getDisplayName().toString());
            entryNode.setIsOpened(false);
            if (isShowId) {
                entryNode.addChild(new TreeNode(entryNode.getId(), entryPrefix + ".id", "id"));
            }
            for (IDataEntityProperty field : entryType.getFields().values()) {
                if (!isPickerField(field)) {
                    continue;
                }
                TreeNode fldNode = buildFldTreeNode(field, matchedProperty, matchedClassType, entryNode, entryPrefix, isDynamicText);
                if (fldNode != null) {
                    entryNode.addChild(fldNode);
                }
            }
            refNodes.add(entryNode);
        }
        return refNodes;
    }

    /**
     * Only text, single base-data and multilingual text properties can appear in the picker tree.
     */
    private static Boolean isIncludeField(IDataEntityProperty entryProperty) {
        return entryProperty instanceof TextProp || entryProperty instanceof BasedataProp || entryProperty instanceof MuliLangTextProp;
    }

    /**
     * A non-system field with an alias whose type the picker tree includes.
     */
    private static boolean isPickerField(IDataEntityProperty property) {
        return property instanceof IFieldHandle && !((IFieldHandle) property).isSysField() && StringUtils.isNotBlank(property.getAlias()) && isIncludeField(property);
    }

    /**
     * Lists field nodes of a type for the picker and follows base-data fields into the types they
     * reference, extending the prefix; e.g. prefix "E" and field "org" give children prefixed
     * "E.org". A field is kept only when it is a non-system field handle with an alias, an
     * included type and an allowed import or export item, and is neither an entry nor multi base
     * data.
     */
    private static List<TreeNode> buildBDFldRefPropNodes(MainEntityType bdType, IDataEntityProperty matchedProperty, Class<?> matchedClassType,
                                                         TreeNode bdFldNode, String prefix, boolean isDynamicText, boolean isShowId, boolean isImport) {
        List<EntityItem<?>> entityItems = filterEntityItems(bdType, isImport);

        List<TreeNode> refNodes = new ArrayList<>();
        for (IDataEntityProperty property : bdType.getFields().values()) {
            if (!isPickerField(property)) {
                continue;
            }

            boolean existProp = false;
            for (EntityItem<?> entityItem : entityItems) {
                if (property.getName().equals(entityItem.getKey())) {
                    existProp = true;
                }
            }

            if (!existProp || property instanceof EntryProp || property instanceof MulBasedataProp) {
                continue;
            }

            TreeNode fldNode = buildFldTreeNode(property, matchedProperty, matchedClassType, bdFldNode, prefix, isDynamicText);
            if (property instanceof BasedataProp) {
                // When the match filters reject a base-data field, a node is still built without
                // them so its children have a parent.
                if (fldNode == null) {
                    // 加上同一层级的bd节点
                    fldNode = buildFldTreeNode(property, null, null, bdFldNode, prefix, isDynamicText);
                }
                BasedataProp refBdProp = (BasedataProp) property;
                MainEntityType refBdType = (MainEntityType) refBdProp.getComplexType();
                String childPrefix = prefix + "." + property.getName();
                // A base-data field whose referenced type is not a MainEntityType gets no node at
                // all.
                if (refBdType != null) {
                    List<TreeNode> childRefNodes =
                            buildBDFldRefPropNodes(refBdType, matchedProperty, matchedClassType, fldNode, childPrefix, isDynamicText, isShowId, isImport);
                    if (childRefNodes.size() > 0) {
                        fldNode.addChildren(childRefNodes);
                    }
                    refNodes.add(fldNode);
                }
            } else if (fldNode != null) {
                refNodes.add(fldNode);
            }
        }
        return refNodes;
    }

    // 构建当前字段树节点
    private static TreeNode buildFldTreeNode(IDataEntityProperty fldProperty, IDataEntityProperty matchedProperty, Class<?> matchedClassType,
                                             TreeNode parentNode, String prefix, boolean isDynamicText) {
        // The node id is the full property path, wrapped in braces for dynamic text, e.g.
        // "{E.org.name}"; null is returned when the type filters do not match.
        TreeNode fldNode = null;
        boolean isMatch = isMatchType(fldProperty, matchedProperty, matchedClassType);
        DynamicProperty prop = (DynamicProperty) fldProperty;
        if (isMatch && prop != null) {
            String fullPropName = StringUtils.isBlank(prefix) ? prop.getName() : prefix + "." + prop.getName();
            String fldNodeId = fullPropName;
            if (isDynamicText) {
                fldNodeId = "{" + fullPropName + "}";
            }
            String fldNodeName = prop.getDisplayName() == null ? prop.getName() : prop.getDisplayName().toString();
            fldNode = new TreeNode(parentNode.getId(), fldNodeId, fldNodeName);
            fldNode.setIsOpened(false);
        }
        return fldNode;
    }

    /**
     * 判断字段是否与所需要匹配的字段类型相同
     *
     * @param fldProperty 当前字段
     * @param matchedProperty 参与判断的字段
     * @param matchedClassType 参与判断的字段类型
     * @return 当前字段类型是否匹配
     */
    private static boolean isMatchType(IDataEntityProperty fldProperty, IDataEntityProperty matchedProperty, Class<?> matchedClassType) {
        // Both filters are optional, so with neither set every property matches; a base-data match
        // is decided by isFromSampleMaster, any other by the class of the matched property.
        boolean isMatch = true;
        if (matchedClassType != null) {
            if (!matchedClassType.isInstance(fldProperty)) {
                isMatch = false;
            }
        }
        if (matchedProperty != null) {
            if (matchedProperty instanceof BasedataProp) {
                if (!((BasedataProp) matchedProperty).isFromSampleMaster(fldProperty)) {
                    isMatch = false;
                }
            } else if (!matchedProperty.getClass().isInstance(fldProperty)) {
                isMatch = false;
            }
        }
        return isMatch;
    }

    /**
     * 获取实体中基础资料字段的导入格式配置
     *
     * @param entityName 实体标识
     * @return 字段名与导入格式配置的映射
     */
    public static Map<String, Map<String, Object>> getImportF7BdFormatConfig(String entityName) {
        // Base-data format configs for all entities of the given type keyed by bare property name;
        // a later entity overwrites an earlier one of the same name.
        Map<String, Map<String, Object>> ret = Maps.newHashMapWithExpectedSize(16);
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityName);
        for (Map.Entry<String, EntityType> entry : mainType.getAllEntities().entrySet()) {
            entry.getValue().getFields().values().forEach(fldProperty -> {
                Map<String, Object> imptFormatConfig = getInitF7BdFormatConfig(fldProperty, TemplateTypeEnum.IMPT.getCode());
                if (imptFormatConfig != null) {
                    ret.put(fldProperty.getName(), imptFormatConfig);
                }
            });
        }
        return ret;
    }

    public static Map<String, Map<String, Object>> getExportF7BdFormatConfig(String entityName) {
        // Same walk as the import variant, built with export configs.
        Map<String, Map<String, Object>> ret = Maps.newHashMapWithExpectedSize(16);
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityName);
        for (Map.Entry<String, EntityType> entry : mainType.getAllEntities().entrySet()) {
            entry.getValue().getFields().values().forEach(fldProperty -> {
                Map<String, Object> exptFormatConfig = getInitF7BdFormatConfig(fldProperty, TemplateTypeEnum.EXPT.getCode());
                if (exptFormatConfig != null) {
                    ret.put(fldProperty.getName(), exptFormatConfig);
                }
            });
        }
        return ret;
    }

    /**
     * 基础资料字段的初始格式配置
     *
     * @param field 实体字段
     * @param type  模板类型
     * @return 格式配置，非基础资料字段返回null
     */
    public static Map<String, Object> getInitF7BdFormatConfig(IDataEntityProperty field, String type) {
        // Import configs pick "number" when the base data has a number property, else "name", else
        // "id", and are editable only when number and name are both set and differ ignoring case;
        // e.g. number "code" and name "title" give val "number" and canEdit TRUE. Export configs
        // join them, e.g. "code,title", or use "id" when both are empty. Other type codes give an
        // empty map; non-base-data fields give null.
        Map<String, Object> retMap = Maps.newHashMapWithExpectedSize(3);
        Map<String, Object> bdMainProp;
        if (field instanceof IBasedataField) {
            // The complex type of a base-data field is assumed to be a BasedataEntityType.
            BasedataEntityType bdtype = (BasedataEntityType) ((IBasedataField) field).getComplexType();
            bdMainProp = MethodUtil.getBdMainProp(bdtype.getName());
            String retNumber = (String) bdMainProp.get("number");
            String retName = (String) bdMainProp.get("name");

            if (TemplateTypeEnum.IMPT.getCode().equalsIgnoreCase(type)) {
                retMap.put("canEdit", Boolean.FALSE);
                if (StringUtils.isNotEmpty(retNumber)) {
                    retMap.put("val", "number");
                } else if (StringUtils.isNotEmpty(retName)) {
                    retMap.put("val", "name");
                } else {
                    retMap.put("val", "id");
                }
                if (StringUtils.isNotEmpty(retNumber) && StringUtils.isNotEmpty(retName) && !retNumber.equalsIgnoreCase(retName)) {
                    retMap.put("canEdit", Boolean.TRUE);
                }
                //sheet页签是否可以编辑,默认都是可以编辑
                retMap.put("isSheetCanEdit", true);
            } else if (TemplateTypeEnum.EXPT.getCode().equalsIgnoreCase(type)) {
                String val = "";
                if (StringUtils.isNotEmpty(retNumber)) {
                    val = retNumber;
                }
                if (StringUtils.isNotEmpty(retName)) {
                    val = val.isEmpty() ? retName : val + "," + retName;
                }
                if (StringUtils.isEmpty(retNumber) && StringUtils.isEmpty(retName)) {
                    val = "id";
                }
                retMap.put("val", val);
            }
            return retMap;
        } else {
            return null;
        }
    }

    /**
     * 初始化基础资料字段的导入格式，可导入的基础资料字段直接给默认值
     *
     * @param entityFieldContext 上下文参数
     * @param fldProperty        字段属性
     * @param row                实体行
     */
    private static void initBdFormatConfig(EntityFieldContext entityFieldContext, IDataEntityProperty fldProperty, int row) {
        // Sets a field row's format columns: on form hies_diaetplconf its reference properties are
        // cached for the attribute list; both attribute columns are disabled, and only on a fresh
        // build (no snapshot) an importable base-data row gets the default import format, enabled
        // when canEdit is TRUE.
        IDataModel model = entityFieldContext.getModel();
        IFormView view = entityFieldContext.getView();

        boolean isParentModel = entityFieldContext.getView().getEntityId().equalsIgnoreCase("hies_diaetplconf");
        if (isParentModel) {
            // 缓存字段的所有属性，用于显示属性列表时使用
            TemplateExportAttrUtil.cacheRefProps(entityFieldContext.getEntityNumber(), fldProperty, entityFieldContext.getView());
        }

        view.setEnable(false, row, new String[] {"imptattr", "exptattr"});
        // With a snapshot the saved format is restored later by resetCustomStyles, so no default
        // is written here.
        if (entityFieldContext.getDataMap() == null) {
            Map<String, Object> imptFormatConfig = getInitF7BdFormatConfig(fldProperty, TemplateTypeEnum.IMPT.getCode());
            Object isimport = model.getValue(FIELD_ISIMPORT, row);
            if (Boolean.TRUE.equals(isimport)) {
                if (imptFormatConfig != null) {
                    model.setValue("imptattr", imptFormatConfig.get("val"), row);
                    if (imptFormatConfig.get("canEdit") == Boolean.TRUE) {
                        // 编码与名称都可用时，导入格式可选择
                        view.setEnable(true, row, new String[] {"imptattr"});
                    }
                }
            }
        }
    }
}
