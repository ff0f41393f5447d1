/* Stand-in for the host platform: what a query-entity field tree is built from. */
package kd.bos.designer.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;

public class QueryEntityTreeBuildParameter {
    private final MainEntityType mainType;
    private final List<QueryEntityTreeNode> queryEntityList = new ArrayList<>();
    private boolean dynamicText;

    public QueryEntityTreeBuildParameter(MainEntityType mainType) {
        this.mainType = mainType;
    }

    public MainEntityType getMainType() {
        return mainType;
    }

    public List<QueryEntityTreeNode> getQueryEntityList() {
        return queryEntityList;
    }

    public boolean isDynamicText() {
        return dynamicText;
    }

    public void setDynamicText(boolean dynamicText) {
        this.dynamicText = dynamicText;
    }
}
