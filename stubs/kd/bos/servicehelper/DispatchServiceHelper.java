/*
 * Stand-in for the host platform: calls a service of another application. The service comes from
 * "<factory package>.ServiceFactory.getService(name)" and the method is found by name and argument
 * count; the application id only routes the call on the host.
 */
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DispatchServiceHelper {
    public static Object invokeService(String factoryPackage, String appId, String serviceName, String methodName, Object... params) {
        try {
            Object service = Class.forName(factoryPackage + ".ServiceFactory").getMethod("getService", String.class).invoke(null, serviceName);
            for (Method method : service.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                    return method.invoke(service, params);
                }
            }
            throw new IllegalArgumentException(serviceName + " has no method " + methodName);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot call " + serviceName + "." + methodName + " of " + appId, e);
        }
    }
}
