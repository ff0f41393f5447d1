/* Stand-in for the host platform: throws a business exception with the formatted message when a value is null. */
package kd.hr.hbp.common.util;

import kd.bos.exception.KDBizException;

public class HRAssert {
    public static void notNull(Object value, String message, Object... args) {
        if (value == null) {
            throw new KDBizException(String.format(message, args));
        }
    }
}
