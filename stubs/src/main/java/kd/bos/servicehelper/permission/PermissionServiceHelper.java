// Stand-in for the host platform's PermissionServiceHelper: answers from the users' permissions in the store (perm_userpermission).
package kd.bos.servicehelper.permission;

import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    /** Whether the user holds the permission item on the entity in the app. */
    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return !MemoryStore.query("perm_userpermission", new QFilter("user", "=", userId).and("app", "=", appId)
            .and("entity", "=", entityNum).and("permitem", "=", permItemId)).isEmpty();
    }
}
