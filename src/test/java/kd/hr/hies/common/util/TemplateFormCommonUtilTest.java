/*
 * Checks TemplateFormCommonUtil on a template form with the demo_employee field tree built. The
 * tests cover the objtabap tab and its page caches, and forcing and cancelling must-input fields.
 * They also cover removing tab pages with their rows, and the must-input strings and id sets
 * derived from entity relation rows.
 */
package kd.hr.hies.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormView;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.hr.hies.common.dto.CustomTabPageId;

public class TemplateFormCommonUtilTest {

    /**
     * Index of remark in the field configuration view's treeentryentity.
     */
    private static final int REMARK = 5;

    private static Object tabKeys(FormView view) {
        return ((Tab) view.getControl("objtabap")).getItems().stream().map(Control::getKey).collect(Collectors.toList());
    }

    @Test
    public void tabPageShowsFieldConfigurationOfEntity() {
        FormView view = TemplateFormFixture.openTemplate("IMPT");
        FormView child = TemplateFormFixture.buildFieldTree(view);
        assertEquals(Collections.singletonList("demo_employee"), tabKeys(view));
        assertEquals("员工", TemplateFormCommonUtil.getTabPageCache(view).get("demo_employee").getTabPageName());
        CustomTabPageId pageId = TemplateFormCommonUtil.getTabPageIdCache(view, "demo_employee");
        // The page id cached for the entity leads to the same view instance the fixture built.
        assertSame(child, view.getView(pageId.getTabPageId()));
        assertEquals("hies_tplfieldconf", child.getEntityId());
        assertEquals(9, child.getModel().getEntryRowCount("treeentryentity"));
    }

    @Test
    public void refreshTabPageForcesAndCancelsMustInputFields() {
        FormView view = TemplateFormFixture.openTemplate("IMPT");
        FormView child = TemplateFormFixture.buildFieldTree(view);
        IDataModel model = child.getModel();
        // With an empty fourth argument, remark is forced: it is made must-input, ticked, and its
        // tick is locked.
        TemplateFormCommonUtil.refreshTabPage(view, "demo_employee", "remark", "", Boolean.FALSE);
        assertEquals(Boolean.TRUE, model.getValue("ismustinput", REMARK));
        assertEquals(Boolean.TRUE, model.getValue("isimport", REMARK));
        assertFalse(child.isEnable("isimport", REMARK));

        // Passing remark as the fourth argument cancels that: the tick is cleared and unlocked.
        TemplateFormCommonUtil.refreshTabPage(view, "demo_employee", "remark", "remark", Boolean.FALSE);
        assertEquals(Boolean.FALSE, model.getValue("isimport", REMARK));
        assertTrue(child.isEnable("isimport", REMARK));

        model.setValue("displayname", "说明", REMARK);
        // clearDisplayName empties the display name set on the entity's rows.
        TemplateFormCommonUtil.clearDisplayName(view, "demo_employee");
        assertEquals("", model.getEntryRowEntity("treeentryentity", REMARK).getString("displayname"));
    }

    @Test
    public void removingTabsDropsTheirPagesAndRows() {
        FormView view = TemplateFormFixture.openTemplate("IMPT");
        TemplateFormFixture.buildFieldTree(view);
        TemplateFormCommonUtil.removeTabPageAndEntry(view, "demo_employee");
        assertEquals(Collections.emptyList(), tabKeys(view));
        assertTrue(TemplateFormCommonUtil.getTabPageCache(view).isEmpty());
        assertEquals(0, view.getModel().getEntryRowCount("tpltreeentryentity"));
        // The tab item is gone, but the tab's current-tab value still names the removed page.
        assertEquals("demo_employee", ((Tab) view.getControl("objtabap")).getCurrentTab());

        TemplateFormFixture.buildFieldTree(view);
        // An extra relation row checks that removeAllTabPage also clears entityrelation.
        view.getModel().createNewEntryRow("entityrelation");
        TemplateFormCommonUtil.removeAllTabPage(view);
        assertEquals(Collections.emptyList(), tabKeys(view));
        assertEquals(0, view.getModel().getEntryRowCount("tpltreeentryentity"));
        assertEquals(0, view.getModel().getEntryRowCount("entityrelation"));
    }

    @Test
    public void relatedEntitiesAndTheirMustInputFields() {
        FormView view = TemplateFormFixture.openTemplate("IMPT");
        TemplateFormFixture.buildFieldTree(view);
        // Records the org entity so that a relation row can name it.
        TemplateFormFixture.registerEntity("haos_adminorghr", "行政组织");
        IDataModel model = view.getModel();
        model.setValue("mainentityuniqueval", "number");
        int row = model.createNewEntryRow("entityrelation");
        model.setValue("rentity", "haos_adminorghr", row);
        model.setValue("entityuniqueval", "number", row);
        model.setValue("relationleftprop", "haos_adminorghr.id", row);
        model.setValue("relationrightprop", "demo_employee.dept", row);

        // Keys pair each entity number with itself, the main entity first and then the related
        // entity.
        assertEquals(Arrays.asList("demo_employee:demo_employee", "haos_adminorghr:haos_adminorghr"),
                Arrays.asList(TemplateFormCommonUtil.getAllEntity(view).keySet().toArray()));
        // Trace: the main entity's string is its unique value field number plus dept, the right
        // side of the relation. The related entity gets number, an empty segment, then id from the
        // left side. Each segment ends in a comma.
        assertEquals("number,dept,", TemplateFormCommonUtil.getEntityMustInputField(model, "demo_employee"));
        assertEquals("number,,id,", TemplateFormCommonUtil.getEntityMustInputField(model, "haos_adminorghr"));
        // Taken from metadata, without the relation rows.
        assertEquals("number,name,", TemplateFormCommonUtil.getEntityMetaMustInputField(model, "demo_employee"));
        // Distinct values of one property over an entry's rows.
        assertEquals(new HashSet<>(Arrays.asList("haos_adminorghr")), TemplateFormCommonUtil.getAllListIdSet(model, "entityrelation", "rentity"));
        assertEquals(new HashSet<>(Arrays.asList("demo_employee")), TemplateFormCommonUtil.getAllListIdSet(model, "tpltreeentryentity", "childentity"));
    }
}
