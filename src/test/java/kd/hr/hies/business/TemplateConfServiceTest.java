/*
 * Saves a template with two tree entry rows and checks that TemplateConfService finds it by
 * primary key and by number, with its rows in insertion order. An unknown number or key returns
 * null.
 */
package kd.hr.hies.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.OrmStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TemplateConfServiceTest {

    @Before
    public void clearStore() {
        OrmStore.clear();
    }

    @Test
    public void storedTemplateIsFoundByIdAndNumberWithItsRows() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hies_diaetplconf");
        DynamicObject tpl = helper.generateEmptyDynamicObject();
        tpl.set("number", "tpl01");
        tpl.set("importtype", "import");
        // Rows are built from the entry's item type in metadata so that they fit the
        // tpltreeentryentity collection.
        EntryProp treeEntry = (EntryProp) EntityMetadataCache.getDataEntityType("hies_diaetplconf").getProperty("tpltreeentryentity");
        DynamicObjectCollection rows = tpl.getDynamicObjectCollection("tpltreeentryentity");
        for (String field : new String[]{"name", "number"}) {
            DynamicObject row = new DynamicObject(treeEntry.getItemType());
            row.set("fieldnumber", field);
            row.set("isimport", true);
            rows.add(row);
        }
        Object id = helper.saveOne(tpl);

        assertEquals("import", TemplateConfService.load(id).getString("importtype"));
        DynamicObject byNumber = TemplateConfService.getByNumber("tpl01");
        // getByNumber returns the stored object with the same primary key that saveOne returned.
        assertEquals(id, byNumber.getPkValue());
        DynamicObjectCollection found = byNumber.getDynamicObjectCollection("tpltreeentryentity");
        assertEquals(2, found.size());
        // Row order follows insertion: name was added first and number second.
        assertEquals("number", found.get(1).getString("fieldnumber"));
        assertTrue(found.get(0).getBoolean("isimport"));

        // Misses give null rather than throwing.
        assertNull(TemplateConfService.getByNumber("tpl02"));
        assertNull(TemplateConfService.load(987654L));
    }
}
