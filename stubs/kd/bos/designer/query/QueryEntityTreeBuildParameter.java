/* Stand-in for the host platform: what a query-entity field tree is built from. */
package kd.bos.designer.query;

import java.util.List;

import kd.bos.entity.MainEntityType;

public class QueryEntityTreeBuildParameter {
    private final MainEntityType mainType;
    private List<QueryEntityTreeNode> queryEntityList;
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

    /** Set for a query entity only: its entity tree, the query's main entity first. */
    public void setQueryEntityList(List<QueryEntityTreeNode> queryEntityList) {
        this.queryEntityList = queryEntityList;
    }

    public boolean isDynamicText() {
        return dynamicText;
    }

    public void setDynamicText(boolean dynamicText) {
        this.dynamicText = dynamicText;
    }
}
