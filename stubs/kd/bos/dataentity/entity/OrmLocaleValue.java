/* Stand-in for the host platform: the value a multilingual field holds. */
package kd.bos.dataentity.entity;

import java.util.Map;

public class OrmLocaleValue extends LocaleString {
    private static final long serialVersionUID = 1L;

    public OrmLocaleValue() {
    }

    public OrmLocaleValue(Map<String, String> values) {
        super(values);
    }
}
