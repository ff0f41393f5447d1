/* Stand-in for the host platform: multilingual resources; every text is its default text. */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String defaultText, String resId, String component, Object... args) {
        return defaultText;
    }
}
