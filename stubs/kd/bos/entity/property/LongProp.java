/* Stand-in for the host platform: a whole number field (ids among them); 0 by default. */
package kd.bos.entity.property;

public class LongProp extends FieldProp {
    @Override
    public Object getDefaultValue() {
        return 0L;
    }

    @Override
    public Object convert(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.valueOf(value.toString());
    }
}
