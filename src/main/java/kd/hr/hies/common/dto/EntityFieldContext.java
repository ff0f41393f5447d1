/*
 * Carries what field-tree building needs between calls. Ten values are fixed at construction. Two
 * flags, needPrimaryKey and inhRelation, start false and may be set later by whoever holds the
 * context.
 */
package kd.hr.hies.common.dto;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

/**
 * 构建字段树所需的上下文：视图、模型、实体编码、树形分录标识、导入导出与编辑标志、唯一值以及已保存的字段数据。
 */
public class EntityFieldContext {

    private final IDataModel model;

    private final IFormView view;

    private final String entityNumber;

    private final String treeEntryEntity;

    private final boolean importFlag;

    private final boolean openFlag;

    private final boolean editFlag;

    private final boolean baseEditFlag;

    private final String uniqueVal;

    /**
     * Keyed by string, with each value an ordered map of saved field data. The constructor keeps
     * the caller's map itself, so getDataMap returns that same instance and a change made through
     * it is seen by every holder.
     */
    private final Map<String, LinkedHashMap<String, Object>> dataMap;

    private boolean needPrimaryKey;

    private boolean inhRelation;

    /**
     * importFlag is a primitive and must be given. The other three flags are boxed, and null or
     * FALSE both become false through Boolean.TRUE.equals, so passing null never throws.
     */
    public EntityFieldContext(IDataModel model, IFormView view, String entityNumber, String treeEntryEntity, boolean importFlag,
                              Boolean openFlag, Boolean editFlag, Boolean baseEditFlag, String uniqueVal,
                              Map<String, LinkedHashMap<String, Object>> dataMap) {
        this.model = model;
        this.view = view;
        this.entityNumber = entityNumber;
        this.treeEntryEntity = treeEntryEntity;
        this.importFlag = importFlag;
        this.openFlag = Boolean.TRUE.equals(openFlag);
        this.editFlag = Boolean.TRUE.equals(editFlag);
        this.baseEditFlag = Boolean.TRUE.equals(baseEditFlag);
        this.uniqueVal = uniqueVal;
        this.dataMap = dataMap;
    }

    public IDataModel getModel() {
        return model;
    }

    public IFormView getView() {
        return view;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getTreeEntryEntity() {
        return treeEntryEntity;
    }

    public boolean isImportFlag() {
        return importFlag;
    }

    public boolean isOpenFlag() {
        return openFlag;
    }

    public boolean isEditFlag() {
        return editFlag;
    }

    public boolean isBaseEditFlag() {
        return baseEditFlag;
    }

    public String getUniqueVal() {
        return uniqueVal;
    }

    public Map<String, LinkedHashMap<String, Object>> getDataMap() {
        return dataMap;
    }

    /**
     * False until setNeedPrimaryKey(true) is called; the constructor never sets it.
     */
    public boolean isNeedPrimaryKey() {
        return needPrimaryKey;
    }

    public void setNeedPrimaryKey(boolean needPrimaryKey) {
        this.needPrimaryKey = needPrimaryKey;
    }

    /**
     * Like needPrimaryKey, this stays false unless a caller sets it.
     */
    public boolean isInhRelation() {
        return inhRelation;
    }

    public void setInhRelation(boolean inhRelation) {
        this.inhRelation = inhRelation;
    }
}
