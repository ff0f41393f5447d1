/* Stand-in for the host platform: a field item of entity metadata, with its import and export features. */
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.EntityItem;

public class Field<T> extends EntityItem<T> {
    private FieldFeatures features = new FieldFeatures(true, true);

    public FieldFeatures getFeatures() {
        return features;
    }

    public void setFeatures(FieldFeatures features) {
        this.features = features;
    }
}
