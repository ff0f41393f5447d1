/*
 * Checks OprCategory's code lookups. Codes match exactly, so "Delete" and "Update" are not the
 * delete and update codes. null makes isNew false but makes tranEnum throw, with the code in its
 * message.
 */
package kd.hr.hies.common.enu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.exception.KDBizException;

public class OprCategoryTest {

    @Test
    public void codesMapToTheirConstants() {
        assertEquals(OprCategory.UPDATE_AND_NEW, OprCategory.tranEnum("updateandnew"));
        assertEquals(OprCategory.EXPORT_FROM_IMPTTPL, OprCategory.tranEnum("export_from_impttpl"));
        assertTrue(OprCategory.isUpdate("update"));
        assertTrue(OprCategory.isExportByExptpl("export_from_expttpl"));
        assertFalse(OprCategory.isNew(null));
        assertFalse(OprCategory.isDelete("Delete"));
    }

    @Test
    public void unknownCodeIsRejectedWithTheCodeInTheMessage() {
        for (String code : new String[]{"Update", null}) {
            try {
                OprCategory.tranEnum(code);
                // AssertionError is not a KDBizException, so when a code is accepted it escapes
                // the catch and fails the test.
                throw new AssertionError("accepted " + code);
            } catch (KDBizException e) {
                assertTrue(e.getMessage().contains("type[" + code + "]"));
            }
        }
    }
}
