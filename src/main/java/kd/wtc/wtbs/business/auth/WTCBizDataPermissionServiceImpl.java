/*
 * Reads the current user's stored permission rows for one app and entity and folds them into an
 * organisation result: one row flagged allorg grants every organisation, and the distinct nonzero
 * org ids of all rows form the permitted list. The service is used through one shared instance,
 * and its callers here check hasAllOrgPerm before reading the list.
 */
package kd.wtc.wtbs.business.auth;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 业务数据权限服务
 */
public final class WTCBizDataPermissionServiceImpl {

    private static final WTCBizDataPermissionServiceImpl INSTANCE = new WTCBizDataPermissionServiceImpl();

    /**
     * The users' permissions: user, app, entity, org, allorg (every org).
     */
    private static final HRBaseServiceHelper PERMISSION_SERVICE = new HRBaseServiceHelper("perm_userpermission");

    private WTCBizDataPermissionServiceImpl() {
    }

    public static WTCBizDataPermissionServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * The organisations in which the current user holds a permission on the entity in the app.
     */
    public HasPermOrgResult getAllPermOrgs(String appId, String entityNumber) {
        QFilter filter = new QFilter("user", "=", RequestContext.get().getCurrUserId())
            .and("app", "=", appId).and("entity", "=", entityNumber);
        DynamicObject[] permissions = PERMISSION_SERVICE.query("org,allorg", filter.toArray());
        boolean allOrg = Arrays.stream(permissions).anyMatch(permission -> permission.getBoolean("allorg"));
        // Org 0 is dropped and repeats collapse in first-seen order, so rows with orgs 5, 0, 5, 7
        // give [5, 7].
        List<Long> orgs = Arrays.stream(permissions).map(permission -> permission.getLong("org"))
            .filter(org -> org != 0L).distinct().collect(Collectors.toList());
        return new HasPermOrgResult(allOrg, orgs);
    }
}
