/* Stand-in for the host platform: a multilingual text field; a plain text sets the current language. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;

public class MuliLangTextProp extends TextProp {
    @Override
    public Object getDefaultValue() {
        return new OrmLocaleValue();
    }

    @Override
    public Object convert(Object value) {
        if (value instanceof ILocaleString) {
            return new OrmLocaleValue((ILocaleString) value);
        }
        OrmLocaleValue text = new OrmLocaleValue();
        if (value != null) {
            text.setLocaleValue(value.toString());
        }
        return text;
    }
}
