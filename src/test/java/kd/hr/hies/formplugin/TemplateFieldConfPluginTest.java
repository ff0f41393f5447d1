/*
 * Exercises the field-configuration child form of a template. TemplateFormFixture opens a template
 * form of type "IMPT" or "EXPT" and builds its field-tree child view. Each test drives the child's
 * model or its controls, then checks the child's rows, any form the click opened, and the template
 * form's "tpltreeentryentity" rows. The row constants index the child's "treeentryentity" and so
 * depend on the tree the fixture builds.
 */
package kd.hr.hies.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;
import kd.hr.hies.common.util.TemplateFormCommonUtil;
import kd.hr.hies.common.util.TemplateFormFixture;

public class TemplateFieldConfPluginTest {

    // Rows of the tab's tree: root, header, number*, name*, dept, remark, eduentry, school, major.
    private static final int HEADER = 1;
    private static final int NUMBER = 2;
    private static final int DEPT = 4;
    private static final int REMARK = 5;
    private static final int EDUENTRY = 6;
    private static final int SCHOOL = 7;
    private static final int MAJOR = 8;

    /**
     * Finds the template form's tree row whose "fieldnumber" equals field and returns property
     * from it, scanning in row order so the first match wins. The lookup goes by number, not
     * index, because the template's rows are not at the child's positions: displayNameRoundTrip
     * reads template row 6 for the child's REMARK row 5.
     */
    private static Object parentValue(FormView view, String field, String property) {
        IDataModel model = view.getModel();
        for (int i = 0; i < model.getEntryRowCount("tpltreeentryentity"); i++) {
            if (field.equals(model.getValue("fieldnumber", i))) {
                return model.getValue(property, i);
            }
        }
        // A field with no row fails the test with the field name as its message, instead of
        // returning null, which would look like an unset value.
        throw new AssertionError(field);
    }

    /**
     * Selects one row of the child's tree grid, clicks the named control, and returns the view
     * that click opened, or null when it opened none.
     */
    private static FormView clickOnRow(FormView child, int row, String control) {
        ((EntryGrid) child.getControl("treeentryentity")).selectRows(row);
        // The count is taken before the click so the new view sits at index opened: with one child
        // view already open, a click that opens another returns getChildViews().get(1).
        int opened = child.getChildViews().size();
        child.getControl(control).click();
        return child.getChildViews().size() > opened ? child.getChildViews().get(opened) : null;
    }

    @Test
    public void headerAndColumnsFollowTemplateType() {
        FormView importChild = TemplateFormFixture.buildFieldTree(TemplateFormFixture.openTemplate("IMPT"));
        EntryGrid grid = (EntryGrid) importChild.getControl("treeentryentity");
        assertEquals(TemplateFormCommonUtil.getResIfImportTip(), ((LocaleString) grid.getColumnProperty("isimport", "header")).getLocaleValue());
        assertTrue(importChild.isVisible("ismustinput"));
        assertFalse(importChild.isVisible("exptattr"));

        FormView exportChild = TemplateFormFixture.buildFieldTree(TemplateFormFixture.openTemplate("EXPT"));
        grid = (EntryGrid) exportChild.getControl("treeentryentity");
        assertEquals(TemplateFormCommonUtil.getResIfExportTip(), ((LocaleString) grid.getColumnProperty("isimport", "header")).getLocaleValue());
        assertFalse(exportChild.isVisible("ismustinput"));
        assertTrue(exportChild.isVisible("exptattr"));
    }

    @Test
    public void tickingNodeCascadesToChildrenParentsAndParentForm() {
        FormView view = TemplateFormFixture.openTemplate("IMPT");
        FormView child = TemplateFormFixture.buildFieldTree(view);
        IDataModel model = child.getModel();

        // Ticking EDUENTRY ticks its child rows SCHOOL and MAJOR and copies the tick into the
        // template form's row for "major".
        model.setValue("isimport", Boolean.TRUE, EDUENTRY);
        assertEquals(Boolean.TRUE, model.getValue("isimport", SCHOOL));
        assertEquals(Boolean.TRUE, model.getValue("isimport", MAJOR));
        assertEquals(Boolean.TRUE, parentValue(view, "major", "isimport"));

        // Unticking one child clears the parent EDUENTRY but leaves the sibling MAJOR ticked.
        model.setValue("isimport", Boolean.FALSE, SCHOOL);
        assertEquals(Boolean.FALSE, model.getValue("isimport", EDUENTRY));
        assertEquals(Boolean.TRUE, model.getValue("isimport", MAJOR));

        // Ticking a field must-input also ticks it for import.
        model.setValue("ismustinput", Boolean.TRUE, REMARK);
        assertEquals(Boolean.TRUE, model.getValue("isimport", REMARK));
        assertEquals(Boolean.TRUE, parentValue(view, "remark", "ismustinput"));
    }

    @Test
    public void untickingNodeKeepsLockedMustInputFieldsOfNewImport() {
        FormView child = TemplateFormFixture.buildFieldTree(TemplateFormFixture.openTemplate("IMPT"));
        IDataModel model = child.getModel();
        // Ticking HEADER ticks its descendants, e.g. DEPT.
        model.setValue("isimport", Boolean.TRUE, HEADER);
        assertEquals(Boolean.TRUE, model.getValue("isimport", DEPT));

        // Unticking HEADER clears DEPT and REMARK, yet NUMBER, marked as must-input in the row
        // list, stays ticked on this new import template.
        model.setValue("isimport", Boolean.FALSE, HEADER);
        assertEquals(Boolean.TRUE, model.getValue("isimport", NUMBER));
        assertEquals(Boolean.FALSE, model.getValue("isimport", DEPT));
        assertEquals(Boolean.FALSE, model.getValue("isimport", REMARK));
    }

    @Test
    public void displayNameRoundTrip() {
        FormView view = TemplateFormFixture.openTemplate("IMPT");
        FormView child = TemplateFormFixture.buildFieldTree(view);

        // Clicking "displayname" on REMARK opens "hies_displayfield" with the field number
        // "remark" in its first row; OK writes the entered name back.
        FormView names = clickOnRow(child, REMARK, "displayname");
        assertEquals("hies_displayfield", names.getEntityId());
        assertEquals("remark", names.getModel().getValue("number", 0));
        names.getModel().setValue("displayname", "说明", 0);
        names.getControl("btnok").click();

        IDataModel model = child.getModel();
        // The name shows in the row's "displayname", and "entitydescription" holds JSON mapping
        // the field number to a LocaleString in JSON. The same string is copied to the template
        // form's matching row.
        assertEquals("说明", model.getEntryRowEntity("treeentryentity", REMARK).getString("displayname"));
        Map<String, String> description = JSON.parseObject(model.getEntryRowEntity("treeentryentity", REMARK).getString("entitydescription"), Map.class);
        assertEquals("说明", JSON.parseObject(description.get("remark"), LocaleString.class).getLocaleValue());
        assertEquals(model.getEntryRowEntity("treeentryentity", REMARK).getString("entitydescription"),
                view.getModel().getEntryRowEntity("tpltreeentryentity", 6).getString("entitydescription"));

        // Opening it again shows the saved name.
        names = clickOnRow(child, REMARK, "displayname");
        assertEquals("说明", names.getModel().getEntryRowEntity("entryentity", 0).getString("displayname"));
    }

    @Test
    public void baseDataDisplayNamesNeedImportAttribute() {
        FormView child = TemplateFormFixture.buildFieldTree(TemplateFormFixture.openTemplate("IMPT"));
        // DEPT, still unticked, opens nothing on "displayname" and adds exactly one tip.
        assertEquals(null, clickOnRow(child, DEPT, "displayname"));
        assertEquals(1, child.getTips().size());

        // Ticking DEPT sets its "imptattr" to "number", after which the name form lists two rows:
        // "number" then "name".
        child.getModel().setValue("isimport", Boolean.TRUE, DEPT);
        assertEquals("number", child.getModel().getValue("imptattr", DEPT));
        FormView names = clickOnRow(child, DEPT, "displayname");
        assertEquals(2, names.getModel().getEntryRowCount("entryentity"));
        assertEquals("number", names.getModel().getValue("number", 0));
        assertEquals("name", names.getModel().getValue("number", 1));
    }

    @Test
    public void viewStatusIgnoresClicks() {
        FormView child = TemplateFormFixture.buildFieldTree(TemplateFormFixture.openTemplate("IMPT"));
        // In VIEW status the same click that opens a form in the other tests opens nothing.
        child.setStatus(OperationStatus.VIEW);
        assertEquals(null, clickOnRow(child, REMARK, "displayname"));
    }

    @Test
    public void exportPropertiesChosenAndWritten() {
        FormView view = TemplateFormFixture.openTemplate("EXPT");
        FormView child = TemplateFormFixture.buildFieldTree(view);
        IDataModel model = child.getModel();
        // On an export template, ticking DEPT puts display texts into the child's "exptattr",
        // while the template form receives the property numbers "number,name".
        model.setValue("isimport", Boolean.TRUE, DEPT);
        assertEquals("编码,名称", model.getValue("exptattr", DEPT));
        assertEquals("number,name", parentValue(view, "dept", "exptattr"));

        // The selector lists three properties with row 1 ticked and row 2 not. Swapping row 0 out
        // and row 2 in and pressing OK writes the texts to "exptattr" and the numbers
        // "name,enable" to both "exptattrtemp" and the template form.
        FormView selector = clickOnRow(child, DEPT, "exptattr");
        IDataModel choices = selector.getModel();
        assertEquals(3, choices.getEntryRowCount("entryentity"));
        assertEquals(Boolean.TRUE, choices.getValue("selected", 1));
        assertEquals(Boolean.FALSE, choices.getValue("selected", 2));
        choices.setValue("selected", Boolean.FALSE, 0);
        choices.setValue("selected", Boolean.TRUE, 2);
        selector.getControl("btnok").click();

        assertEquals("名称,使用状态", model.getValue("exptattr", DEPT));
        assertEquals("name,enable", model.getValue("exptattrtemp", DEPT));
        assertEquals("name,enable", parentValue(view, "dept", "exptattr"));
    }
}
