/* Stand-in for the host platform: a user's role ids, read from the stored perm_userrole rows. */
package kd.bos.servicehelper.permission;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.OrmStore;

public class PermissionServiceHelper {
    public static Set<String> getRolesByUser(long userId) {
        Set<String> roles = new HashSet<>();
        for (DynamicObject row : OrmStore.rows("perm_userrole")) {
            if (row.getLong("user") == userId) {
                roles.add(((DynamicObject) row.get("role")).getString("id"));
            }
        }
        return roles;
    }
}
