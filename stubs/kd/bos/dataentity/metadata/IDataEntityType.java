/* Stand-in for the host platform: the type of a data row. */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public interface IDataEntityType {
    String getName();

    IDataEntityType getParent();

    DynamicProperty getPrimaryKey();

    DynamicProperty getProperty(String name);

    DataEntityPropertyCollection getProperties();
}
