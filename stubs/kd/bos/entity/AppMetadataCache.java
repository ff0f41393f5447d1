/* Stand-in for the host platform: applications by number, read from the stored bos_devportal_bizapp rows. */
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.OrmStore;

public class AppMetadataCache {
    public static AppInfo getAppInfoByNumber(String number) {
        for (DynamicObject app : OrmStore.rows("bos_devportal_bizapp")) {
            if (number != null && number.equals(app.getString("number"))) {
                return new AppInfo(app.getString("id"), new LocaleString(app.getString("name")));
            }
        }
        return null;
    }
}
