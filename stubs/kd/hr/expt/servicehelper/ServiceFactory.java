/*
 * Stand-in for the host platform: the export application's service factory. Its IExportService
 * takes recovered tasks and keeps their ids so that callers can see what reached it.
 */
package kd.hr.expt.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.hr.hies.common.dto.Result;

public class ServiceFactory {
    private static final IExportService SERVICE = new IExportService();

    public static Object getService(String serviceName) {
        if (!"IExportService".equals(serviceName)) {
            throw new IllegalArgumentException("unknown service " + serviceName);
        }
        return SERVICE;
    }

    public static class IExportService {
        public static final List<Long> RECOVERED = new ArrayList<>();

        public Result recoveryTask(long taskId) {
            RECOVERED.add(taskId);
            return new Result(true, "recovered " + taskId);
        }
    }
}
