/* Stand-in for the host platform: a field that refers to base data. */
package kd.bos.entity.property;

import kd.bos.entity.MainEntityType;

public interface IBasedataField {
    MainEntityType getComplexType();
}
