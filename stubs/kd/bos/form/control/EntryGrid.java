/* Stand-in for the host platform: the grid of an entry; selecting rows moves the entry's current row. */
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.DataModel;

public class EntryGrid extends Control {
    private final Map<String, Object> columnProperties = new HashMap<>();
    private int[] selectRows = new int[0];

    public int[] getSelectRows() {
        return selectRows;
    }

    public void selectRows(int... rows) {
        selectRows = rows;
        if (rows.length > 0) {
            ((DataModel) getView().getModel()).setEntryCurrentRowIndex(getKey(), rows[0]);
        }
    }

    /**
     * Only stored here; the platform applies it to the client's grid column.
     */
    public void setColumnProperty(String column, String property, Object value) {
        columnProperties.put(column + "." + property, value);
    }

    public Object getColumnProperty(String column, String property) {
        return columnProperties.get(column + "." + property);
    }
}
