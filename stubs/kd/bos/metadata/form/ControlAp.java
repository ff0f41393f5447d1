/* Stand-in for the host platform: the layout item of a control; createControl makes the runtime control. */
package kd.bos.metadata.form;

import kd.bos.form.control.Control;

public class ControlAp<T> {
    private String id;
    private String key;
    private String parentId;
    private int index;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Control createControl() {
        Control control = new Control();
        control.setKey(key);
        return control;
    }
}
