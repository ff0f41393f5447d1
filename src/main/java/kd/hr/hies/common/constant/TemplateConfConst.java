/*
 * Collects the string keys of a template configuration form as interface constants, which Java
 * makes implicitly public, static and final. They cover data field keys, entry keys, container and
 * panel keys, and keys of page parameters and page cache entries. There are also value codes for
 * the allocation policy, entity type and template type. Some constants share one value:
 * ALLOCATIONPOLICY_CUSTOM and DOWNLOADCOND_Y are both "1", and FIELD_MAIN_ENTITY_UNIQUE and
 * PARAM_MAINENTITYUNIQUEVAL are both "mainentityuniqueval". They are still separate constants, so
 * changing one of them leaves the other as it is.
 */
package kd.hr.hies.common.constant;

/**
 * 模板配置常量
 */
public interface TemplateConfConst {
    /**
     * 模板应用范围控制-0-全局公用
     */
    String ALLOCATIONPOLICY_GLOBAL = "0";
    /**
     * 模板应用范围控制-1-自定义
     */
    String ALLOCATIONPOLICY_CUSTOM = "1";

    /**
     * 主键
     */
    String FIELD_ID = "id";

    /**
     * 父字段ID
     */
    String FIELD_PID="pid";

    /**
     * 序号
     */
    String FIELD_SEQ="seq";

    /**
     * 模板维护人
     */
    String FIELD_CREATOR = "creator";

    /**
     * 组织管控字段
     */
    String FIELD_ORG_FIELD="orgfield";

    /**
     * 模板创建日期
     */
    String FIELD_CREATEDATE = "createtime";

    /**
     * 主实体
     */
    String FIELD_MAIN_ENTITY = "entity";

    /**
     * 插件
     */
    String FIELD_PLUGIN = "plugin";

    /**
     * 模板类型
     */
    String FIELD_TEMPLATETYPE = "tmpltype";

    /**
     * 主体类型
     */
    String FIELD_ENTITYTYPE = "entitytype";

    /**
     * 人员实体
     */
    String ENTITYTYPE_SE="SE";

    /**
     * 岗位实体
     */
    String ENTITYTYPE_MESS="MESS";

    /**
     * 员工实体
     */
    String ENTITYTYPE_MEMS="MEMS";

    /**
     * 导入方式
     */
    String FIELD_IMPORTTYPE = "importtype";

    /**
     * 导入说明
     */
    String FIELD_INSTRUCTION = "instruction";

    /**
     * 启用条件下载
     */
    String FIELD_ENABLEDOWNCOND = "enabledowncond";

    /**
     * 导入
     */
    String TEMPLATETYPE_IMPT = "IMPT";

    /**
     * 导出
     */
    String TEMPLATETYPE_EXPT = "EXPT";

    /**
     * 是
     */
    String DOWNLOADCOND_Y = "1";

    /**
     * 主实体唯一性验证字段集合
     */
    String FIELD_MAIN_ENTITY_UNIQUE = "mainentityuniqueval";

    /**
     * 属性关联-实体信息
     */
    String ENTRY_ENTITY="entityrelation";

    /**
     * 子实体值
     */
    String FIELD_SUB_ENTITY = "rentity";

    /**
     * 关联实体唯一性验证字段
     */
    String FIELD_RELATION_ENTITY_UNIQUE = "entityuniqueval";

    /**
     * 关联实体唯一性验证字段name
     */
    String FIELD_RELATION_ENTITY_UNIQUE_NAME = "entityuniquename";

    /**
     * 关联Left属性
     */
    String FIELD_RELATION_LEFT_PROP = "relationleftprop";

    /**
     * 关联Right属性
     */
    String FIELD_RELATION_RIGHT_PROP = "relationrightprop";

    /**
     * 关联Left属性name
     */
    String FIELD_RELATION_LEFT_PROP_NAME = "relationleftpropname";

    /**
     * 关联Right属性name
     */
    String FIELD_RELATION_RIGHT_PROP_NAME = "relationrightpropname";

    /**
     * 适用范围
     */
    String FIELD_APPLY_SCOPE = "applyscope";

    /**
     * 模板应用范围控制
     */
    String FIELD_ALLOCATIONPOLICY = "allocationpolicy";

    /**
     * 主实体标签页
     */
    String KEY_OBJECT_TAB = "objtabap";

    /**
     * 适用范围标签页
     */
    String KEY_APPLY_SCOPE_TAB = "tabap";

    /**
     * 子实体映射分录面板
     */
    String KEY_SUBENTITY_ENTRY = "advconap7";

    /**
     * 树形分录标识
     */
    String TREE_ENTRY_ENTITY = "treeentryentity";

    /**
     * 影响模板树形分录标识
     */
    String TPL_TREE_ENTRY_ENTITY = "tpltreeentryentity";

    /**
     * 子实体值编号
     */
    String FIELD_CHILD_ENTITY_ID = "childentity";

    /**
     * 实体名称
     */
    String FIELD_ENTITYNAME = "tplentityname";

    /**
     * 实体编号
     */
    String FIELD_ENTITYNUMBER = "fieldnumber";

    /**
     * 属性名称
     */
    String FIELD_FIELDNAME = "fieldname";

    /**
     * 实体描述
     */
    String FIELD_ENTITYDESCRIPTION = "entitydescription";

    /**
     * 显示名
     */
    String FIELD_DISPLAYNAME = "displayname";

    /**
     * 允许下载
     */
    String FIELD_ISIMPORT = "isimport";

    /**
     * 必录
     */
    String FIELD_ISMUSTINPUT = "ismustinput";

    /**
     * 导入属性
     */
    String FIELD_IMPTATTR = "imptattr";

    /**
     * 导出属性
     */
    String FIELD_EXPTATTR = "exptattr";

    /**
     * 临时导入属性
     */
    String FIELD_IMPTATTR_TEMP = "imptattrtemp";

    /**
     * 临时导出属性
     */
    String FIELD_EXPTATTR_TEMP = "exptattrtemp";

    /**
     * 是否下载条件
     */
    String FIELD_ISDOWNLOADCOND = "isdownloadcond";

    /**
     * 是否条件获取数据
     */
    String FIELD_ISCONDGETDATA = "iscondgetdata";

    /**
     * 下载条件
     */
    String FIELD_DOWNCONDITION = "downcondition";

    /**
     * 导入说明
     */
    String FIELD_FIELDIMPORTDESC = "fieldimportdesc";

    /**
     * 是否字段
     */
    String FIELD_ISFIELD = "isfield";

    /**
     * 管控字段
     */
    String FIELD_CONTROLFIELD = "controlfield";

    /**
     * 附件面板的key
     */
    String PANEL_ATTACHMENT = "advconap4";

    /**
     * 最新元数据版本
     */
    String FIELD_METAVERSION = "metaversion";

    /**
     * 来源
     */
    String FIELD_SOURCE = "source";

    /**
     * 是否工作表
     */
    String FIELD_ISSHEET = "issheet";

    /**
     * 实体id
     */
    String PARAM_BIND_ENTITY_ID = "entityId";

    /**
     * 定向导入界面关联实体和导入模板分录属性映射关系
     */
    String PARAM_ENTITYFIELDMAP = "entityFieldMap";

    /**
     * 界面上的数据
     */
    String PARAM_BIND_ENTITY_DATA = "datamap";
    /**
     * 界面上的分录数据
     */
    String PARAM_CONDITION_PAGEDATA = "conditionPageData";

    /**
     * 操作状态
     */
    String PARAM_OPERATIONSTATUS = "operationStatus";

    /**
     * 导入或导出
     */
    String PARAM_BIND_ISIMPORT = "isImport";

    /**
     * 选中的行ID
     */
    String PARAM_CHECKEDFIELD = "checkedField";

    /**
     * 弹出窗口的类型
     */
    String PARAM_BIND_ISOPEN = "isOpen";

    /**
     * 是否需要清除
     */
    String PARAM_BIND_ISCLEAR = "isClear";

    /**
     * 字段是否可编辑
     */
    String PARAM_BIND_CANEDIT = "canEdit";

    /**
     * 基础信息是否可编辑
     */
    String PARAM_BIND_BASECANEDIT = "baseCanEdit";

    /**
     * 是否下载条件
     */
    String PARAM_BIND_ISDOWNLOADCOND = "isDownloadCond";


    /**
     * 主实体唯一性验证
     */
    String PARAM_MAINENTITYUNIQUEVAL = "mainentityuniqueval";


    /**
     * 字段关联的参数的JSON
     */
    String PARAM_FIELDJSON = "fieldJson";

    /**
     * 条件关联配置下载字段的参数的JSON
     */
    String PARAM_CONDFIELDJSON = "condfieldJson";

    /**
     * 按钮ID
     */
    String PARAM_BTN = "btn";

    /**
     * 下载条件
     */
    String PARAM_DOWNCOND = "downcond";

    /**
     * 模板配置字段界面标识
     */
    String FORM_TPL_FIELD_CONF = "hies_tplfieldconf";

    /**
     * 标签页面key
     */
    String CACHE_KEY_TAB_PAGE = "tabPage";

    /**
     * 标签页面ID
     */
    String CACHE_KEY_TAB_PAGE_ID = "tabPageId";

    /**
     * 配置字段条件分录面板
     */
    String KEY_ASSIGN = "assign";

    /**
     * 卡片标题
     */
    String KEY_TITLEAPANEL = "titleapanel";


    /**
     * These are keys of layout containers, and a constant's name does not always match its value:
     * KEY_TPLSCOPE holds "tabpageap2", not "tplscope". Search by the value when tracing a control.
     */
    String KEY_TPLTABAP = "tpltabap";
    String KEY_BASEINFOAP = "baseinfoap";
    String KEY_TPLSCOPE = "tabpageap2";

    /**
     * Key "condentryentity" is followed by a run of field keys, and again names and values can
     * differ: FIELD_CONDENTITY holds "condentitynumber", so code that reads that field must use
     * this exact string.
     */
    String CONDENTRYENTITY = "condentryentity";
    String FIELD_CONDNUMBER = "condnumber";
    String FIELD_CONDNAME = "condname";
    String FIELD_NEEDDISABLE = "needdisable";
    String FIELD_CONDENTITY = "condentitynumber";
    String FIELD_CONDITIONFIELD = "conditionfield";
    /**
     * FIELD_DOWNCONDITIONNAME and FIELD_DOWNCONDITIONVAL are separate key strings from
     * FIELD_DOWNCONDITION ("downcondition"). Each one addresses its own field rather than a
     * variant of the same one.
     */
    String FIELD_DOWNCONDITIONNAME = "downconditionname";
    String FIELD_DOWNCONDITIONVAL = "downconditionval";

    /**
     * These are a value key and a name key for a custom page. They are kept as a pair in the same
     * way as the relation property keys and their "name" variants above.
     */
    String FIELD_CUSTOMPAGE_VAL = "custompageval";
    String FIELD_CUSTOMPAGE_NAME = "custompagename";

    /**
     * FIELD_TPLSCOPE ("tplscope") and KEY_TPLSCOPE ("tabpageap2") are different strings, so one
     * cannot stand in for the other.
     */
    String FIELD_TPLSCOPE = "tplscope";

    /**
     * 配置字段条件按钮
     */
    String BTN_CONFIGFIELDCOND = "configfieldcond";


    /**
     * These keys carry the BAR_ prefix, and unlike most keys here their values contain
     * underscores, which must be matched exactly as written.
     */
    String BAR_ORG_ROLE_NEW = "org_role_new";
    String BAR_ORG_ROLE_DEL = "org_role_del";
    /**
     * 角色分录属性值
     */
    String ENTYR_ORGROLELIST = "orgrolelist";

}
