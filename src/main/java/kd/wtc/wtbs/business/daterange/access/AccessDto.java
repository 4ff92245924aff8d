/*
 * Carries one access condition: a rule id, a condition expression string and the condition rows it
 * uses. Fields are stored and returned as given, with no checks, and the list stays null until it
 * is set.
 */
package kd.wtc.wtbs.business.daterange.access;

import java.util.List;

/**
 * 条件：检索规则、条件行与条件表达式
 */
public class AccessDto {

    private String ruleId;
    private String conditionExpressStr;
    private List<ConditionDto> conditionList;

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getConditionExpressStr() {
        return conditionExpressStr;
    }

    public void setConditionExpressStr(String conditionExpressStr) {
        this.conditionExpressStr = conditionExpressStr;
    }

    public List<ConditionDto> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<ConditionDto> conditionList) {
        this.conditionList = conditionList;
    }
}
