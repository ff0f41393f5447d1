/* Stand-in for the host platform: the edit control of a field, knowing the entry it sits in. */
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class TextEdit extends Control {
    private String entryKey;

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }
}
