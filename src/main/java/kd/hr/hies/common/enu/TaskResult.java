/*
 * Task result with one constant, FAIL, whose stored value is "fail".
 */
package kd.hr.hies.common.enu;

/**
 * 任务结果
 */
public enum TaskResult {

    FAIL("fail");

    private final String value;

    TaskResult(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
