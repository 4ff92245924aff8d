package kd.wtc.wtbs.common.bill;

/**
 * 补签政策
 */
public class SupplePolicy {

    private final Long policyId;

    public SupplePolicy(Long policyId) {
        this.policyId = policyId;
    }

    /**
     * The policy that applies; null when none does.
     */
    public Long getPolicyId() {
        return policyId;
    }
}
