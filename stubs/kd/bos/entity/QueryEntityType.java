/* Stand-in for the host platform: a query entity made of a main entity and the entities joined to it. */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.list.JoinEntity;

public class QueryEntityType extends MainEntityType {
    private MainEntityType mainEntityType;
    private final List<MainEntityType> joinEntityTypes = new ArrayList<>();

    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }

    public void setMainEntityType(MainEntityType mainEntityType) {
        this.mainEntityType = mainEntityType;
    }

    public List<MainEntityType> getAllJoinEntityType() {
        return joinEntityTypes;
    }

    public List<JoinEntity> getJoinEntitys() {
        return joinEntityTypes.stream().map(type -> new JoinEntity(type.getName())).collect(Collectors.toList());
    }
}
