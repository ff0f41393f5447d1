/* Stand-in for the host platform: string helpers, handed on to commons-lang3. */
package kd.bos.dataentity.utils;

public class StringUtils {
    public static final String EMPTY = "";

    public static boolean isBlank(CharSequence value) {
        return org.apache.commons.lang3.StringUtils.isBlank(value);
    }

    public static boolean isNotBlank(CharSequence value) {
        return org.apache.commons.lang3.StringUtils.isNotBlank(value);
    }

    public static boolean isEmpty(CharSequence value) {
        return org.apache.commons.lang3.StringUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(CharSequence value) {
        return org.apache.commons.lang3.StringUtils.isNotEmpty(value);
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return org.apache.commons.lang3.StringUtils.equals(a, b);
    }

    public static String[] split(String value, String separators) {
        return org.apache.commons.lang3.StringUtils.split(value, separators);
    }
}
