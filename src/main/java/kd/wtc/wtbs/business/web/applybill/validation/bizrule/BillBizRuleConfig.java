/*
 * Reads the validators enabled for one entity operation from the rule store once, when the
 * instance is built, and then answers membership questions against that fixed set without reading
 * the store again.
 */
package kd.wtc.wtbs.business.web.applybill.validation.bizrule;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 单据业务规则配置：某实体某操作启用的校验器（wtbs_billbizrule：entity、operation、validator、enable）
 */
public final class BillBizRuleConfig {

    private final Set<String> enabledValidators;

    private BillBizRuleConfig(Set<String> enabledValidators) {
        this.enabledValidators = enabledValidators;
    }

    /**
     * The rule configuration of the entity's operation, read from the store.
     */
    public static BillBizRuleConfig getInstance(String entityId, String operationKey) {
        // Only rows for this exact entity and operation whose enable flag is true count, so a
        // validator whose rule is switched off reads as not enabled.
        QFilter filter = new QFilter("entity", "=", entityId).and("operation", "=", operationKey).and("enable", "=", Boolean.TRUE);
        return new BillBizRuleConfig(Arrays.stream(new HRBaseServiceHelper("wtbs_billbizrule").query("validator", filter.toArray()))
            .map(rule -> rule.getString("validator")).collect(Collectors.toSet()));
    }

    /**
     * Whether the validator (its class name) is enabled for the operation.
     */
    public boolean canDoRun(String validatorClassName) {
        // An exact match on the stored validator text; a name with no rule row, or an operation
        // with no rules at all, gives false.
        return enabledValidators.contains(validatorClassName);
    }
}
