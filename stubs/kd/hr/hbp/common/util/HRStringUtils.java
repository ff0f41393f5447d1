/* Stand-in for the host platform: null-safe string checks. */
package kd.hr.hbp.common.util;

import java.util.Objects;

public class HRStringUtils {
    public static boolean equals(String left, String right) {
        return Objects.equals(left, right);
    }

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
