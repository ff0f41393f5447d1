/* Stand-in for the host platform: an integer field; 0 by default. */
package kd.bos.entity.property;

public class IntegerProp extends FieldProp {
    @Override
    public Object getDefaultValue() {
        return 0;
    }

    @Override
    public Object convert(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value == null || value.toString().isEmpty() ? 0 : Integer.valueOf(value.toString());
    }
}
