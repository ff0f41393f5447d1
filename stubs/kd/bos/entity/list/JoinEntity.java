/* Stand-in for the host platform: an entity joined in a query entity. */
package kd.bos.entity.list;

public class JoinEntity {
    private final String entityName;

    public JoinEntity(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }
}
