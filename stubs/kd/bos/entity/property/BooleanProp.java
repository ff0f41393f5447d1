/* Stand-in for the host platform: a check box field; false by default, "1" and "true" read as true. */
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
    @Override
    public Object getDefaultValue() {
        return Boolean.FALSE;
    }

    @Override
    public Object convert(Object value) {
        if (value instanceof Boolean) {
            return value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }
}
