/* Stand-in for the host platform: a property a query entity takes from a joined entity. */
package kd.bos.entity.list;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class JoinProperty extends DynamicProperty {
}
