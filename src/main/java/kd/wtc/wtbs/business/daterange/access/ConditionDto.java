/*
 * Holds one condition row, a parameter and its operator text, stored and returned as given with no
 * checks.
 */
package kd.wtc.wtbs.business.daterange.access;

/**
 * 条件行：参数与运算符
 */
public class ConditionDto {

    private String param;
    private String operators;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getOperators() {
        return operators;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }
}
