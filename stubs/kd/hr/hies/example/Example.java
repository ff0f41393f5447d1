/*
 * Stand-in for the host platform's part, as an example: opens the template form for the demo
 * entity, lets the project's code build the field tree and tab page, ticks fields in the tab, saves
 * the template through its save operation and records one task.
 *
 * Arguments: the template type (IMPT or EXPT, default EXPT), then the field numbers to tick
 * (default dept remark). EXPT with no field shows what the save validator says.
 */
package kd.hr.hies.example;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hies.business.TaskService;
import kd.hr.hies.common.dto.EntityFieldContext;
import kd.hr.hies.common.util.TemplateEntityFieldUtil;
import kd.hr.hies.common.util.TemplateFormCommonUtil;

public class Example {

    private static final String ENTITY = "demo_employee";

    public static void main(String[] args) {
        String tmpltype = args.length > 0 ? args[0] : "EXPT";
        List<String> fields = args.length > 0 ? Arrays.asList(args).subList(1, args.length) : Arrays.asList("dept", "remark");

        // The signed-in user and the business entity the template is for.
        RequestContext.get().setCurrUserId(1L);
        HRBaseServiceHelper entities = new HRBaseServiceHelper("bos_entityobject");
        DynamicObject entity = entities.generateEmptyDynamicObject();
        entity.set("id", ENTITY);
        entity.set("number", ENTITY);
        entity.set("name", "员工");
        entities.saveOne(entity);

        // The user opens a new template and chooses the entity.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hies_diaetplconf");
        FormView view = FormView.open(parameter);
        IDataModel model = view.getModel();
        model.setValue("number", "demo_tpl");
        model.setValue("name", "员工" + tmpltype);
        model.setValue("tmpltype", tmpltype);
        model.setValue("importtype", "new");
        model.setValue("allocationpolicy", "0");
        model.setValue("entity", ENTITY);
        model.setValue("entitytype", "SE");
        boolean isImport = "IMPT".equals(tmpltype);
        TemplateEntityFieldUtil.newInstance().addTreeEntryRow(new EntityFieldContext(model, view, ENTITY, "tpltreeentryentity", isImport, true, false, false, "", null));
        TemplateEntityFieldUtil.buildAndRestoreFieldTree(view, model, TemplateFormCommonUtil.getAllEntity(view), OperationStatus.EDIT);
        FormView tab = view.getChildViews().get(0);
        System.out.println("tab page " + TemplateFormCommonUtil.getTabPageCache(view).keySet() + " shows " + tab.getEntityId());

        // The user ticks fields in the tab; the form plug-in mirrors them to the template.
        IDataModel tabModel = tab.getModel();
        for (String field : fields) {
            int row = find(tabModel, "treeentryentity", field);
            if (row < 0) {
                System.out.println("no field " + field);
            } else {
                tabModel.setValue("isimport", Boolean.TRUE, row);
            }
        }
        System.out.println("field tree:");
        for (DynamicObject row : model.getEntryEntity("tpltreeentryentity")) {
            System.out.println(String.format("  %-12s %-6s ticked=%s %s", row.getString("fieldnumber"), row.getString("fieldname"), row.get("isimport"),
                    row.getString(isImport ? "imptattr" : "exptattr")));
        }

        OperationResult result = OperationServiceHelper.executeOperate("save", "hies_diaetplconf", new DynamicObject[]{model.getDataEntity()});
        System.out.println("save: " + (result.isSuccess() ? "saved as " + result.getSuccessPkIds() : "refused " + result.getMessages()));
        if (!result.isSuccess()) {
            return;
        }

        // An import or export run on the template is recorded as a task.
        Map<String, Object> params = new HashMap<>();
        params.put("formId", ENTITY);
        params.put("appId", "hrpi");
        params.put("oprtype", isImport ? "import" : "export");
        params.put("OprCategory", "new");
        params.put("userStartTime", System.currentTimeMillis());
        params.put("fileSize", 0L);
        params.put("tplpkid", String.valueOf(result.getSuccessPkIds().get(0)));
        long taskId = TaskService.saveTaskParams(params);
        HRBaseServiceHelper tasks = new HRBaseServiceHelper("hies_taskinfo");
        System.out.println("task " + taskId + ": " + tasks.loadSingle(taskId).getString("status"));
        TaskService.updateTaskAFOOTStatus(taskId);
        DynamicObject task = tasks.loadSingle(taskId);
        System.out.println("task " + taskId + ": " + task.getString("status") + ", template " + task.getLong("usetpl") + ", entity " + task.getString("entityid"));
    }

    private static int find(IDataModel model, String entry, String fieldNumber) {
        for (int i = 0; i < model.getEntryRowCount(entry); i++) {
            if (fieldNumber.equals(model.getValue("fieldnumber", i))) {
                return i;
            }
        }
        return -1;
    }
}
