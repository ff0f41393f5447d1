/* Stand-in for the host platform: the current user, and a user's main org read from the stored bos_user row ("mainorg"). */
package kd.bos.servicehelper.user;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.OrmStore;

public class UserServiceHelper {
    public static Long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    public static long getUserMainOrgId(long userId) {
        DynamicObject user = OrmStore.load("bos_user", userId);
        return user == null ? 0L : user.getLong("mainorg");
    }
}
