/* Stand-in for the host platform: the outcome of an operation, its error messages and the keys it saved. */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private final List<String> messages = new ArrayList<>();
    private final List<Object> successPkIds = new ArrayList<>();

    public boolean isSuccess() {
        return messages.isEmpty();
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }
}
