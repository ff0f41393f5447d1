/* Stand-in for the host platform: a field that refers to several records of another entity. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty implements IFieldHandle {
    private boolean mustInput;

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    @Override
    public boolean isSysField() {
        return false;
    }

    @Override
    public Object getDefaultValue() {
        return new DynamicObjectCollection();
    }
}
