/*
 * Three task states, each with the lower-case text that TaskInfoHelper stores for it in the status
 * column.
 */
package kd.hr.hies.common.enu;

/**
 * 任务状态：未开始、进行中、已终止
 */
public enum TaskState {

    UNINITIATED("uninitiated"),
    AFOOT("afoot"),
    TERMINATED("terminated");

    private final String value;

    TaskState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
