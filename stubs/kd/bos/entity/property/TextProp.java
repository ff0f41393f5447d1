/* Stand-in for the host platform: a text field; empty text by default. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.ILocaleString;

public class TextProp extends FieldProp {
    @Override
    public Object getDefaultValue() {
        return "";
    }

    @Override
    public Object convert(Object value) {
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return value == null ? null : value.toString();
    }
}
