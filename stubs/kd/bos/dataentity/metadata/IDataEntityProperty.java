/* Stand-in for the host platform: a property of a data row type. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    String getAlias();

    IDataEntityType getParent();
}
