// Stand-in for the supplementary-sign application's ISupSignService: finds the policy for a sign-in reason in the store (wtpm_supsignpolicy: reason, org, description).
package kd.wtc.wtpm.service;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.bill.SupplePolicy;

public class SupSignService {

    /** The policy of the reason in the organisation of the attendance-file version valid on the day; an empty policy when none. */
    public SupplePolicy getSupplePolicyByReason(Long attFileBoId, Long reasonId, Date date) {
        DynamicObject policy = findPolicy(attFileBoId, reasonId, date);
        return new SupplePolicy(policy == null ? null : policy.getLong("id"));
    }

    /** The description of that policy; null when none. */
    public String getPolicyByReason(Long attFileBoId, Long reasonId, Date date) {
        DynamicObject policy = findPolicy(attFileBoId, reasonId, date);
        return policy == null ? null : policy.getString("description");
    }

    private static DynamicObject findPolicy(Long attFileBoId, Long reasonId, Date date) {
        DynamicObject version = new HRBaseServiceHelper("wtp_attfilebase").queryOne("org", new QFilter("boid", "=", attFileBoId)
            .and("startdate", "<=", date).and("enddate", ">=", date).toArray());
        return version == null ? null : new HRBaseServiceHelper("wtpm_supsignpolicy").queryOne("id,description",
            new QFilter("reason", "=", reasonId).and("org", "=", version.getLong("org")).toArray());
    }
}
