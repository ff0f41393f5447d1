/*
 * Stand-in for the host platform: a shown form. Its model is built from the form's entity
 * metadata; its plug-ins (the metadata's "plugins") get registerListener, beforeBindData and
 * afterBindData when it opens. Custom parameters reach the shown form as the client would send
 * them (through JSON). Controls: entries give grids, fields give edits, "controls" of the metadata
 * give tabs, containers and buttons. Enable/visible states, tips and client actions are recorded.
 */
package kd.bos.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.TreeEntryType;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetadataDao;

public class FormView implements IFormView {
    private final FormShowParameter parameter;
    private final FormView parent;
    private final DataModel model;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, FormView> children = new LinkedHashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final Map<String, Boolean> states = new HashMap<>();
    private final List<String> tips = new ArrayList<>();
    private final List<Object[]> actions = new ArrayList<>();
    private Object returnData;

    private FormView(FormShowParameter parameter, FormView parent) {
        this.parameter = parameter;
        this.parent = parent;
        this.model = new DataModel(EntityMetadataCache.getDataEntityType(parameter.getFormId()), this);
    }

    /** Opens a form as the host does for a user. */
    public static FormView open(FormShowParameter parameter) {
        FormView view = new FormView(parameter, null);
        view.start();
        return view;
    }

    private void start() {
        JSONObject meta = MetadataDao.load(parameter.getFormId());
        for (Object className : meta.getJSONArray("plugins") == null ? new ArrayList<>() : meta.getJSONArray("plugins")) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName((String) className).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + className, e);
            }
        }
        EventObject event = new EventObject(this);
        plugins.forEach(plugin -> plugin.registerListener(event));
        plugins.forEach(plugin -> plugin.beforeBindData(event));
        plugins.forEach(plugin -> plugin.afterBindData(event));
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return parameter.getFormId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return children.get(pageId);
    }

    public List<FormView> getChildViews() {
        return new ArrayList<>(children.values());
    }

    @Override
    public Control getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            control = createControl(key);
            if (control != null) {
                register(control);
            }
        }
        return control;
    }

    private Control createControl(String key) {
        MainEntityType type = (MainEntityType) model.getDataEntity().getDataEntityType();
        EntityType entry = type.getAllEntities().get(key);
        if (entry != null && entry != type) {
            EntryGrid grid = entry instanceof TreeEntryType ? new TreeEntryGrid() : new EntryGrid();
            grid.setKey(key);
            return grid;
        }
        IDataEntityProperty field = type.getAllFields().get(key);
        if (field != null) {
            TextEdit edit = new TextEdit();
            edit.setEntryKey(field.getParent() == type ? null : field.getParent().getName());
            edit.setKey(key);
            return edit;
        }
        JSONObject declared = MetadataDao.load(parameter.getFormId()).getJSONObject("controls");
        String kind = declared == null ? null : declared.getString(key);
        if (kind == null) {
            return null;
        }
        Control control = "tab".equals(kind) ? new Tab() : "button".equals(kind) ? new Button() : new Container();
        control.setKey(key);
        return control;
    }

    /** Makes a control and the controls inside it reachable by key in this view. */
    public void register(Control control) {
        if (control.getKey() == null) {
            return;
        }
        control.setView(this);
        controls.put(control.getKey(), control);
        if (control instanceof Container) {
            for (Control item : ((Container) control).getItems()) {
                register(item);
            }
        }
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }
        };
    }

    @Override
    public <T> T getService(Class<T> type) {
        if (type == IClientViewProxy.class) {
            return type.cast((IClientViewProxy) (action, param) -> actions.add(new Object[]{action, param}));
        }
        // Any service other than the client proxy gives null here, while the platform provides
        // many services.
        return null;
    }

    public List<Object[]> getActions() {
        return actions;
    }

    @Override
    public void showForm(FormShowParameter shown) {
        shown.setCustomParams(JSON.parseObject(JSON.toJSONString(shown.getCustomParams())));
        FormView child = new FormView(shown, this);
        children.put(shown.getPageId(), child);
        child.start();
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            states.put("visible:" + key, visible);
        }
    }

    public boolean isVisible(String key) {
        return !Boolean.FALSE.equals(states.get("visible:" + key));
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            states.put("enable:" + key + ":" + row, enable);
        }
    }

    public boolean isEnable(String key, int row) {
        return !Boolean.FALSE.equals(states.get("enable:" + key + ":" + row));
    }

    @Override
    public void setStatus(OperationStatus status) {
        parameter.setStatus(status);
    }

    /**
     * Does nothing in this stub; the platform refreshes the control of that key on the client.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    public List<String> getTips() {
        return tips;
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    @Override
    public void close() {
        // A form with no parent view stays open in this stub; the platform closes it.
        if (parent == null) {
            return;
        }
        parent.children.remove(getPageId());
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null) {
            ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }
}
