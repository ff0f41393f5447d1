/* Stand-in for the host platform: the design metadata of an entity: its field items, model type and parent entity. */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

public class EntityMetadata {
    private String key;
    private String modelType;
    private String parentId;
    private final List<EntityItem<?>> items = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public List<EntityItem<?>> getItems() {
        return items;
    }
}
