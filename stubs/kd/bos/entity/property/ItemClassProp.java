/* Stand-in for the host platform: a field whose base data type is chosen by another field. */
package kd.bos.entity.property;

public class ItemClassProp extends FieldProp {
    private String typePropName;

    public String getTypePropName() {
        return typePropName;
    }

    public void setTypePropName(String typePropName) {
        this.typePropName = typePropName;
    }
}
