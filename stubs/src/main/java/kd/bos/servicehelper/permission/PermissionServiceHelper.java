// Stand-in for the host platform's PermissionServiceHelper: answers from the users' permissions in the store (perm_userpermission).
package kd.bos.servicehelper.permission;

import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    /** The host's permission item for viewing. */
    private static final String VIEW_ITEM = "47150e89000000ac";

    /** Whether the user may view the form in the app. */
    public static boolean hasViewPermission(long userId, String appId, String formId) {
        return checkPermission(userId, appId, formId, VIEW_ITEM);
    }

    /** Whether the user holds the permission item on the entity in the app. */
    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return !MemoryStore.query("perm_userpermission", new QFilter("user", "=", userId).and("app", "=", appId)
            .and("entity", "=", entityNum).and("permitem", "=", permItemId)).isEmpty();
    }
}
