/*
 * Checks every bill being saved and adds one error for each rule the bill breaks, so a single bill
 * can get both messages.
 */
package kd.hr.hies.opplugin.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hies.common.constant.TemplateConfConst;

/**
 * 模板保存校验：引入/引出模板至少勾选一个字段；自定义分配策略至少有一条适用范围。
 */
public class TemplateSaveValidator extends AbstractValidator {

    /**
     * A custom policy passes if any one of these four entries has at least one row.
     */
    private static final String[] SCOPE_ENTRIES = {"userlist", "rolelist", "orglist", TemplateConfConst.ENTYR_ORGROLELIST};

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject bill = dataEntity.getDataEntity();
            String type = bill.getString(TemplateConfConst.FIELD_TEMPLATETYPE);
            // Applies only to the TEMPLATETYPE_IMPT and TEMPLATETYPE_EXPT types. A row counts only
            // when both its FIELD_ISFIELD and FIELD_ISIMPORT flags are true, so a tree with no
            // rows also fails.
            if ((TemplateConfConst.TEMPLATETYPE_IMPT.equals(type) || TemplateConfConst.TEMPLATETYPE_EXPT.equals(type))
                    && bill.getDynamicObjectCollection(TemplateConfConst.TPL_TREE_ENTRY_ENTITY).stream()
                    .noneMatch(row -> row.getBoolean(TemplateConfConst.FIELD_ISFIELD) && row.getBoolean(TemplateConfConst.FIELD_ISIMPORT))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请至少勾选一个字段。", "TemplateSaveValidator_0", "hrmp-hies-opplugin"));
            }
            // Any other allocation policy needs no scope at all.
            if (TemplateConfConst.ALLOCATIONPOLICY_CUSTOM.equals(bill.getString(TemplateConfConst.FIELD_ALLOCATIONPOLICY))
                    && !hasScope(bill)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("自定义分配时请至少设置一个适用范围。", "TemplateSaveValidator_1", "hrmp-hies-opplugin"));
            }
        }
    }

    private boolean hasScope(DynamicObject bill) {
        for (String entry : SCOPE_ENTRIES) {
            // Stops at the first non-empty entry; if all four are empty, the method returns false.
            if (!bill.getDynamicObjectCollection(entry).isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
