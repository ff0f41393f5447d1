/*
 * Holds two source codes, "normal" and "full", as string constants.
 */
package kd.hr.hies.common.constant;

public interface TplSourceConstant {

    public static final String NORMAL = "normal";
    public static final String FULL = "full";

}
