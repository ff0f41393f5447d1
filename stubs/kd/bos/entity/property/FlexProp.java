/* Stand-in for the host platform: a flexible field, controlled by the base data field it names. */
package kd.bos.entity.property;

public class FlexProp extends FieldProp {
    private String basePropertyKey;

    public String getBasePropertyKey() {
        return basePropertyKey;
    }

    public void setBasePropertyKey(String basePropertyKey) {
        this.basePropertyKey = basePropertyKey;
    }
}
