/*
 * Serializable call outcome holding a success flag and a message. The no-argument constructor
 * leaves success false and the message null, so an unset Result reads as a failure without text.
 */
package kd.hr.hies.common.dto;

import java.io.Serializable;

/**
 * 服务调用结果：是否成功和提示信息。
 */
public class Result implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;

    private String message;

    public Result() {
        super();
    }

    public Result(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
