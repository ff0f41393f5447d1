/*
 * Maps a service interface's simple name to an implementation class name in a static table, then
 * returns the instance that TypesContainer holds or registers for that class.
 */
package kd.hr.hies.servicehelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hies.common.enu.HiesCommonRes;
import kd.hr.hies.mservice.HIESServiceImpl;

public class ServiceFactory {

    private static Map<String, String> serviceMap = new HashMap<String, String>();
    static {
        serviceMap.put("IHIESService", HIESServiceImpl.class.getName());
    }

    public static <T> T getService(Class<T> clazz){
        // For example, IHIESService.class gives the key "IHIESService"; the unchecked cast assumes
        // the mapped class implements T.
        return (T)getService(clazz.getSimpleName());
    }

    public static Object getService(String serviceName) {
        String className = serviceMap.get(serviceName);
        // An unregistered name throws a localized KDBizException naming it instead of returning
        // null.
        if (className == null) {
            throw new KDBizException(
                    String.format(Locale.ROOT, ResManager.loadKDString("%s对应的服务实现未找到", HiesCommonRes.ServiceFactory_1.resId(), HiesCommonRes.COMPONENT_ID), serviceName));
        }
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }

}
