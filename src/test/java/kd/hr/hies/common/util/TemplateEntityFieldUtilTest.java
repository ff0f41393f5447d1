/*
 * Opens the template form for demo_employee as an import template through TemplateFormFixture,
 * then checks what TemplateEntityFieldUtil builds from it. The checks cover the tpltreeentryentity
 * rows, how a rebuild keeps them, and how ticked fields are grouped per entity. They also cover
 * the bill tree nodes of an entity or query entity and the F7 base data format settings.
 */
package kd.hr.hies.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.query.QueryEntityTreeBuildParameter;
import kd.bos.designer.query.QueryEntityTreeNode;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormView;
import kd.hr.hies.common.dto.CustomTabPage;

public class TemplateEntityFieldUtilTest {

    /**
     * Values of one property over all tree rows, in row order.
     */
    private static List<Object> column(IDataModel model, String property) {
        return model.getEntryEntity("tpltreeentryentity").stream().map(row -> row.get(property)).collect(Collectors.toList());
    }

    private static List<String> ids(List<TreeNode> nodes) {
        return nodes.stream().map(TreeNode::getId).collect(Collectors.toList());
    }

    @Test
    public void fieldTreeHoldsEntityEntriesAndFields() {
        FormView view = TemplateFormFixture.openTemplate("IMPT");
        TemplateFormFixture.buildFieldTree(view);
        IDataModel model = view.getModel();
        // Sub-entries and fields closed to import are left out.
        assertEquals(Arrays.asList("demo_employee", "", "id", "number", "name", "dept", "remark", "eduentry", "eduentry.id", "school", "major"),
                column(model, "fieldnumber"));
        // Parent trace: the entity row has pid 0. The header row and the eduentry row hang under
        // the entity row, id to remark hang under the header row, and the eduentry fields hang
        // under the eduentry row at index 7.
        List<Object> ids = column(model, "id");
        assertEquals(Arrays.asList(0L, ids.get(0), ids.get(1), ids.get(1), ids.get(1), ids.get(1), ids.get(1), ids.get(0), ids.get(7), ids.get(7), ids.get(7)),
                column(model, "pid"));
        // A fresh tree ticks only number and name, at rows 3 and 4.
        assertEquals(Arrays.asList(false, false, false, true, true, false, false, false, false, false, false), column(model, "isimport"));
        // The number row's field name carries a trailing asterisk.
        assertEquals("工号*", model.getValue("fieldname", 3));
    }

    @Test
    public void rebuildKeepsIdsTicksAndDisplayNames() {
        FormView view = TemplateFormFixture.openTemplate("IMPT");
        TemplateFormFixture.buildFieldTree(view);
        IDataModel model = view.getModel();
        model.setValue("isimport", Boolean.TRUE, 6);
        // The description is keyed by field number. Its value is a LocaleString serialized to JSON
        // and then serialized again into a JSON string.
        String description = "{\"remark\":" + SerializationUtils.toJsonString(SerializationUtils.toJsonString(new LocaleString("说明"))) + "}";
        model.setValue("entitydescription", description, 6);
        List<Object> ids = column(model, "id");

        FormView child = TemplateFormFixture.rebuildFieldTree(view);

        // Row ids survive the rebuild, as does the tick set on row 6.
        assertEquals(ids, column(model, "id"));
        assertEquals(Boolean.TRUE, model.getValue("isimport", 6));
        // The field configuration view lists remark at 5, one below its index 6 in the template's
        // rows.
        DynamicObject remark = child.getModel().getEntryRowEntity("treeentryentity", 5);
        assertEquals("remark", remark.getString("fieldnumber"));
        assertEquals(Boolean.TRUE, remark.get("isimport"));
        // The display name is read back out of the description.
        assertEquals("说明", remark.getString("displayname"));
    }

    @Test
    public void cssMapGroupsImportableFieldsByEntity() {
        FormView view = TemplateFormFixture.openTemplate("IMPT");
        TemplateFormFixture.buildFieldTree(view);
        // Row 9 is school. With it ticked, the map holds one tab page for demo_employee whose
        // fields are the ticked number, name and school, in that order; remark stays unticked in
        // this fresh view.
        view.getModel().setValue("isimport", Boolean.TRUE, 9);
        Map<CustomTabPage, Map<String, LinkedHashMap<String, Object>>> css = TemplateEntityFieldUtil.getEntityCssMap(view.getModel(), TemplateFormCommonUtil.getAllEntity(view));
        assertEquals(1, css.size());
        CustomTabPage page = css.keySet().iterator().next();
        assertEquals("demo_employee", page.getTabPageKey());
        Map<String, LinkedHashMap<String, Object>> fields = css.get(page);
        assertEquals(Arrays.asList("number", "name", "school"), new ArrayList<>(fields.keySet()));
        // pid is 1 for header fields and 2 for eduentry fields, and seq 3 places school third.
        assertEquals(1, fields.get("name").get("pid"));
        assertEquals(2, fields.get("school").get("pid"));
        assertEquals(3, fields.get("school").get("seq"));
    }

    @Test
    public void billTreeNodesCoverHeaderEntriesAndReferencedProperties() {
        TemplateFormFixture.openTemplate("IMPT");
        TreeNode bill = TemplateEntityFieldUtil.buildBillTreeNodes(new QueryEntityTreeBuildParameter(EntityMetadataCache.getDataEntityType("demo_employee")), true, "", true);
        // The first child is the header node. Ids are prefixed with the entity number; dept gets
        // its referenced properties as children, and eduentry gets its own fields.
        TreeNode head = bill.getChildren().get(0);
        assertEquals(Arrays.asList("demo_employee.id", "demo_employee.number", "demo_employee.name", "demo_employee.dept", "demo_employee.remark", "demo_employee.eduentry"),
                ids(head.getChildren()));
        assertEquals(Arrays.asList("demo_employee.dept.number", "demo_employee.dept.name", "demo_employee.dept.enable"), ids(head.getChildren().get(3).getChildren()));
        assertEquals(Arrays.asList("demo_employee.eduentry.id", "demo_employee.eduentry.school", "demo_employee.eduentry.major"), ids(head.getChildren().get(5).getChildren()));

        // A query entity adds its joined entities' nodes under the bill node.
        QueryEntityTreeBuildParameter query = new QueryEntityTreeBuildParameter(EntityMetadataCache.getDataEntityType("demo_employee"));
        QueryEntityTreeNode main = new QueryEntityTreeNode("demo_employee", "emp");
        main.getChildList().add(new QueryEntityTreeNode("haos_adminorghr", "org"));
        query.setQueryEntityList(new ArrayList<>(Arrays.asList(main)));
        // Nodes of the query entity are keyed by alias. The bill id gets the _q suffix, and the
        // joined org entity's nodes sit under the org alias.
        bill = TemplateEntityFieldUtil.buildBillTreeNodes(query, false, "_q", false);
        assertEquals("demo_employee_q", bill.getId());
        TreeNode org = bill.getChildren().get(1);
        assertEquals("org", org.getId());
        assertEquals(Arrays.asList("org.number", "org.name", "org.enable"), ids(org.getChildren()));
    }

    @Test
    public void baseDataFormatConfigs() {
        TemplateFormFixture.openTemplate("IMPT");
        Map<String, Object> imported = TemplateEntityFieldUtil.getImportF7BdFormatConfig("demo_employee").get("dept");
        assertEquals("number", imported.get("val"));
        // For dept, import reads the number and allows editing, while export writes number and
        // name.
        assertEquals(Boolean.TRUE, imported.get("canEdit"));
        assertEquals("number,name", TemplateEntityFieldUtil.getExportF7BdFormatConfig("demo_employee").get("dept").get("val"));
        // remark has no entry in the import config, and the entry field school has none in the
        // export config.
        assertNull(TemplateEntityFieldUtil.getImportF7BdFormatConfig("demo_employee").get("remark"));
        assertFalse(TemplateEntityFieldUtil.getExportF7BdFormatConfig("demo_employee").containsKey("school"));
    }
}
