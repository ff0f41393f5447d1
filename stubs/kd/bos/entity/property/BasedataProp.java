/*
 * Stand-in for the host platform: a field that refers to one record of another entity. Setting a
 * primary key loads that record from the store.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.OrmStore;

public class BasedataProp extends DynamicProperty implements IBasedataField, IFieldHandle {
    private String baseEntityId;
    private boolean mustInput;

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    @Override
    public MainEntityType getComplexType() {
        return EntityMetadataCache.getDataEntityType(baseEntityId);
    }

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

    /** True when the other property refers to the same base data. */
    public boolean isFromSampleMaster(IDataEntityProperty property) {
        return property instanceof BasedataProp && baseEntityId.equals(((BasedataProp) property).baseEntityId);
    }

    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        return OrmStore.load(baseEntityId, value);
    }
}
