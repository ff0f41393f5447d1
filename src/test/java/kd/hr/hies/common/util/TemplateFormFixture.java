package kd.hr.hies.common.util;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.orm.OrmStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hies.common.dto.EntityFieldContext;

/**
 * Opens the template form for the demo_employee entity and builds its field tree and tab page the
 * way the template form does once an entity is chosen.
 */
public final class TemplateFormFixture {

    private TemplateFormFixture() {
    }

    public static FormView openTemplate(String tmpltype) {
        OrmStore.clear();
        registerEntity("demo_employee", "员工");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hies_diaetplconf");
        FormView view = FormView.open(parameter);
        IDataModel model = view.getModel();
        model.setValue("tmpltype", tmpltype);
        model.setValue("importtype", "new");
        model.setValue("entity", "demo_employee");
        return view;
    }

    /** Records an entity with metadata as a business object the template form can choose. */
    public static void registerEntity(String number, String name) {
        HRBaseServiceHelper entities = new HRBaseServiceHelper("bos_entityobject");
        DynamicObject entity = entities.generateEmptyDynamicObject();
        entity.set("id", number);
        entity.set("number", number);
        entity.set("name", name);
        entities.saveOne(entity);
    }

    /** Returns the field configuration view shown in the entity's tab page. */
    public static FormView buildFieldTree(FormView view) {
        boolean isImport = "IMPT".equals(view.getModel().getValue("tmpltype"));
        TemplateEntityFieldUtil.newInstance().addTreeEntryRow(
                new EntityFieldContext(view.getModel(), view, "demo_employee", "tpltreeentryentity", isImport, true, false, false, "", null));
        return rebuildFieldTree(view);
    }

    /** Rebuilds the tree from the saved rows; returns the newly shown field configuration view. */
    public static FormView rebuildFieldTree(FormView view) {
        TemplateEntityFieldUtil.buildAndRestoreFieldTree(view, view.getModel(), TemplateFormCommonUtil.getAllEntity(view), OperationStatus.EDIT);
        return view.getChildViews().get(view.getChildViews().size() - 1);
    }
}
