/*
 * Stand-in for the host platform: the import application's service factory. Its IImportService
 * takes recovered tasks and keeps their ids so that callers can see what reached it.
 */
package kd.hr.impt.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.hr.hies.common.dto.Result;

public class ServiceFactory {
    private static final IImportService SERVICE = new IImportService();

    public static Object getService(String serviceName) {
        if (!"IImportService".equals(serviceName)) {
            throw new IllegalArgumentException("unknown service " + serviceName);
        }
        return SERVICE;
    }

    public static class IImportService {
        public static final List<Long> RECOVERED = new ArrayList<>();

        public Result recoveryTask(long taskId) {
            RECOVERED.add(taskId);
            return new Result(true, "recovered " + taskId);
        }
    }
}
