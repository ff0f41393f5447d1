/* Stand-in for the host platform: the business cloud of an application, from the stored bos_devportal_bizapp row. */
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.OrmStore;

public class BizCloudServiceHelp {
    public static DynamicObject getBizCloudByAppID(String appId) {
        DynamicObject app = OrmStore.load("bos_devportal_bizapp", appId);
        return app == null ? null : (DynamicObject) app.get("bizcloud");
    }
}
