package kd.wtc.wtbs.business.auth;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.HasPermOrgResult;

/**
 * 授权服务
 */
public final class HRAuthService {

    private static final HRAuthService INSTANCE = new HRAuthService();

    private HRAuthService() {
    }

    public static HRAuthService getInstance() {
        return INSTANCE;
    }

    /**
     * An organisation in which the current user may edit the entity in the app: the user's own
     * organisation with permission in every one, else the first permitted one; 0 when none.
     */
    public long getUserHasPerOrgId(String entityId, String appId) {
        HasPermOrgResult permOrgs = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs(appId, entityId);
        if (permOrgs.hasAllOrgPerm()) {
            return RequestContext.get().getOrgId();
        }
        List<Long> orgs = permOrgs.getHasPermOrgs();
        return orgs.isEmpty() ? 0L : orgs.get(0);
    }
}
