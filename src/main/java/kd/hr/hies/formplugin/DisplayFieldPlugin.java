/*
 * Fills one entry row per DisplayField from the fieldJson parameter. On btnok it hands the display
 * names back to the parent view as a JSON string and closes.
 */
package kd.hr.hies.formplugin;

import com.alibaba.fastjson.JSON;

import java.util.EventObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hies.common.dto.DisplayField;
import kd.hr.hies.common.util.TemplateFormCommonUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 显示名称设置：每个可命名的属性一行；确定时返回 属性编码 → 序列化多语言名称 的 JSON。
 */
public class DisplayFieldPlugin extends HRDynamicFormBasePlugin {

    private static final String ENTRY_ENTITY = "entryentity";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Without this registration, click is never called for btnok.
        addClickListeners("btnok");
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        String fieldJson = (String) getView().getFormShowParameter().getCustomParam("fieldJson");
        IDataModel model = getModel();
        // Rows are created between beginInit and endInit, so the loaded values form the model's
        // initial data.
        model.beginInit();
        for (DisplayField field : JSON.parseArray(fieldJson, DisplayField.class)) {
            int row = model.createNewEntryRow(ENTRY_ENTITY);
            model.setValue("number", field.getNumber(), row);
            model.setValue("name", field.getName(), row);
            // 已保存的名称是序列化的多语言文本
            String displayName = field.getDisplayName();
            // startsWith is null-safe. A null name is set as null, plain text such as "Leave" is
            // set as is, and only text opening with "{" is parsed.
            model.setValue("displayname", StringUtils.startsWith(displayName, "{")
                    ? SerializationUtils.fromJsonString(displayName, LocaleString.class) : displayName, row);
        }
        model.endInit();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if ("btnok".equals(((Control) evt.getSource()).getKey())) {
            // Only btnok returns data; closing the form any other way returns nothing from this
            // plugin.
            getView().returnDataToParent(JSON.toJSONString(TemplateFormCommonUtil.getAllListPropSet(getModel(), ENTRY_ENTITY, "displayname")));
            getView().close();
        }
    }
}
