/*
 * Stand-in for the host platform: the model of one view. Between beginInit and endInit (nested
 * pairs count) changes are silent; otherwise a change of value is told to the view's plug-ins.
 * Entry rows get an id when made; a tree entry row also gets the pid of its parent row and is
 * placed after the parent's last descendant.
 */
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.TreeEntryType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormView;
import kd.bos.form.plugin.AbstractFormPlugin;

public class DataModel implements IDataModel {
    private static final AtomicLong ROW_IDS = new AtomicLong(1000000L);
    private final MainEntityType type;
    private final FormView view;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject data;
    private int init;

    public DataModel(MainEntityType type, FormView view) {
        this.type = type;
        this.view = view;
        this.data = new DynamicObject(type);
    }

    public void setDataEntity(DynamicObject data) {
        this.data = data;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    private EntityType entryOf(String name) {
        for (EntityType entity : type.getAllEntities().values()) {
            if (entity != type && entity.getParent() == type && entity.getFields().containsKey(name)) {
                return entity;
            }
        }
        return null;
    }

    private DynamicObject target(String name, int row) {
        EntityType entry = entryOf(name);
        if (entry == null || (row < 0 && type.getFields().containsKey(name))) {
            return data;
        }
        return getEntryEntity(entry.getName()).get(row < 0 ? getEntryCurrentRowIndex(entry.getName()) : row);
    }

    @Override
    public Object getValue(String name) {
        return target(name, -1).get(name);
    }

    @Override
    public Object getValue(String name, int row) {
        return target(name, row).get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        setValue(name, value, -1);
    }

    @Override
    public void setValue(String name, Object value, int row) {
        DynamicObject target = target(name, row);
        Object oldValue = target.get(name);
        target.set(name, value);
        Object newValue = target.get(name);
        if (init == 0 && !Objects.equals(oldValue, newValue)) {
            PropertyChangedArgs args = new PropertyChangedArgs(target.getDataEntityType().getProperty(name),
                    new ChangeData[]{new ChangeData(Math.max(row, 0), oldValue, newValue)});
            for (AbstractFormPlugin plugin : view.getPlugins()) {
                plugin.propertyChanged(args);
            }
        }
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return getEntryEntity(entryKey).get(row);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    private DynamicObject newRow(String entryKey, long pid) {
        EntityType entry = type.getAllEntities().get(entryKey);
        DynamicObject row = new DynamicObject(entry);
        row.set("id", ROW_IDS.incrementAndGet());
        if (entry instanceof TreeEntryType) {
            row.set("pid", pid);
        }
        return row;
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.add(newRow(entryKey, 0L));
        renumber(rows);
        return rows.size() - 1;
    }

    @Override
    public int insertEntryRow(String entryKey, int parentRow) {
        if (parentRow < 0) {
            return createNewEntryRow(entryKey);
        }
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        Set<Object> subtree = new HashSet<>();
        subtree.add(rows.get(parentRow).get("id"));
        int position = parentRow + 1;
        while (position < rows.size() && subtree.contains(rows.get(position).get("pid"))) {
            subtree.add(rows.get(position).get("id"));
            position++;
        }
        rows.add(position, newRow(entryKey, rows.get(parentRow).getLong("id")));
        renumber(rows);
        return position;
    }

    @Override
    public int[] batchInsertEntryRow(String entryKey, int parentRow, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = insertEntryRow(entryKey, parentRow);
        }
        return rows;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.remove(row);
        renumber(rows);
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    private static void renumber(DynamicObjectCollection rows) {
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
    }

    @Override
    public void beginInit() {
        init++;
    }

    @Override
    public void endInit() {
        init = Math.max(init - 1, 0);
    }

    /**
     * Does nothing in this stub, unlike the platform's model, which writes its current data to the
     * page cache so later requests see the changes.
     */
    @Override
    public void updateCache() {
    }
}
