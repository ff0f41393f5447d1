/*
 * Builds one row per reference property from the ordered refprops JSON and ticks those whose key
 * appears in the comma-separated selected text. On btnok it returns the ticked keys to the parent
 * as a list of strings.
 */
package kd.hr.hies.formplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

import org.apache.commons.lang3.StringUtils;

/**
 * 引出属性选择：列出基础资料字段的引用属性并勾选已选的；确定时返回所勾选属性标识的列表。
 */
public class SelectRefPropsPlugin extends HRDynamicFormBasePlugin {

    private static final String ENTRY_ENTITY = "entryentity";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        addClickListeners("btnok");
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        Map<String, String> refProps = JSON.parseObject((String) getView().getFormShowParameter().getCustomParam("refprops"),
                new TypeReference<LinkedHashMap<String, String>>() {
                });
        // A null selected becomes "", which splits into no keys. split also drops empty pieces, so
        // "name,,number" gives [name, number].
        List<String> selected = Arrays.asList(StringUtils.split(StringUtils.defaultString((String) getView().getFormShowParameter().getCustomParam("selected")), ","));
        IDataModel model = getModel();
        model.beginInit();
        for (Map.Entry<String, String> refProp : refProps.entrySet()) {
            int row = model.createNewEntryRow(ENTRY_ENTITY);
            model.setValue("number", refProp.getKey(), row);
            model.setValue("name", refProp.getValue(), row);
            // contains is exact and case-sensitive, so a stored "Name" does not tick the row keyed
            // "name".
            model.setValue("selected", selected.contains(refProp.getKey()), row);
        }
        model.endInit();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if ("btnok".equals(((Control) evt.getSource()).getKey())) {
            List<String> chosen = new ArrayList<>();
            // Rows are read in list order, so the result follows the refprops order, not the order
            // of the earlier selection. With nothing ticked, an empty list is returned.
            for (DynamicObject row : getModel().getEntryEntity(ENTRY_ENTITY)) {
                if (row.getBoolean("selected")) {
                    chosen.add(row.getString("number"));
                }
            }
            getView().returnDataToParent(chosen);
            getView().close();
        }
    }
}
