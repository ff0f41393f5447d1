/*
 * Runs the "save" operation on "hies_diaetplconf" templates built in memory, checking the
 * OperationResult and whether TemplateConfService finds the template by number afterwards.
 * OrmStore is cleared before each test, so a number saved in one test is not found in another.
 * Each template gets a single tree row for field "name", whose flags decide whether the field
 * check passes.
 */
package kd.hr.hies.opplugin.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.OrmStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hies.business.TemplateConfService;

public class TemplateSaveOpTest {

    @Before
    public void clearStore() {
        OrmStore.clear();
    }

    /**
     * Builds an unsaved template of the given type and allocation policy whose only tree row is
     * field "name" with the given isfield and isimport flags.
     */
    private static DynamicObject template(String number, String type, String policy, boolean isField, boolean isImport) {
        DynamicObject tpl = new HRBaseServiceHelper("hies_diaetplconf").generateEmptyDynamicObject();
        tpl.set("number", number);
        tpl.set("tmpltype", type);
        tpl.set("allocationpolicy", policy);
        DynamicObject row = addRow(tpl, "tpltreeentryentity");
        row.set("fieldnumber", "name");
        row.set("isfield", isField);
        row.set("isimport", isImport);
        return tpl;
    }

    /**
     * Creates a row of the entry's item type, taken from the entity metadata, appends it to the
     * template and returns it so the caller can fill it.
     */
    private static DynamicObject addRow(DynamicObject tpl, String entry) {
        EntryProp prop = (EntryProp) EntityMetadataCache.getDataEntityType("hies_diaetplconf").getProperty(entry);
        DynamicObject row = new DynamicObject(prop.getItemType());
        tpl.getDynamicObjectCollection(entry).add(row);
        return row;
    }

    private static OperationResult save(DynamicObject tpl) {
        return OperationServiceHelper.executeOperate("save", "hies_diaetplconf", new DynamicObject[]{tpl});
    }

    @Test
    public void validTemplateIsSaved() {
        OperationResult result = save(template("tpl01", "IMPT", "0", true, true));
        assertTrue(result.getMessages().toString(), result.isSuccess());
        // The key the save reports equals the key of the template found by its number, so the row
        // really was stored.
        assertEquals(result.getSuccessPkIds().get(0), TemplateConfService.getByNumber("tpl01").getPkValue());
    }

    @Test
    public void importOrExportTemplateNeedsATickedField() {
        // Both are refused with the same single message and nothing is stored under "tpl02": an
        // export template whose only field row is unticked, and an import template whose only
        // ticked row is not a field. The number can be reused because the first attempt stored
        // nothing.
        for (DynamicObject tpl : new DynamicObject[]{template("tpl02", "EXPT", "0", true, false), template("tpl02", "IMPT", "0", false, true)}) {
            OperationResult result = save(tpl);
            assertEquals(Collections.singletonList("请至少勾选一个字段。"), result.getMessages());
            assertNull(TemplateConfService.getByNumber("tpl02"));
        }
        // A template of type "OTHER" saves with no ticked field at all.
        assertTrue(save(template("tpl03", "OTHER", "0", false, false)).isSuccess());
    }

    @Test
    public void customAllocationNeedsAnApplyScope() {
        // With policy "1" and no "orgrolelist" rows the save fails with one message and stores
        // nothing.
        DynamicObject tpl = template("tpl04", "IMPT", "1", true, true);
        OperationResult result = save(tpl);
        assertFalse(result.isSuccess());
        assertEquals(Collections.singletonList("自定义分配时请至少设置一个适用范围。"), result.getMessages());
        assertNull(TemplateConfService.getByNumber("tpl04"));

        // Adding one scope row to the same object lets the second save succeed.
        addRow(tpl, "orgrolelist").set("isincludesuborgrole", true);
        assertTrue(save(tpl).isSuccess());
    }
}
