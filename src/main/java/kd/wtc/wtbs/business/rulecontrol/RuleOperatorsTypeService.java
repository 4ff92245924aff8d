/*
 * Builds the fixed table of comparison operators for each value type, each operator a pair of a
 * stored value and a display name.
 */
package kd.wtc.wtbs.business.rulecontrol;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 条件运算符
 */
public final class RuleOperatorsTypeService {

    private RuleOperatorsTypeService() {
    }

    /**
     * Every comparison operator, by value type.
     */
    public static Map<String, List<Map<String, String>>> getComparisonOperatorsMap() {
        // Linked maps keep the types in the order text, number, date, basedata, and each type's
        // operators in the order they are given.
        Map<String, List<Map<String, String>>> operators = new LinkedHashMap<>(8);
        operators.put("text", operators("==", "等于", "!=", "不等于", "like", "包含", "not like", "不包含"));
        operators.put("number", operators("==", "等于", "!=", "不等于", ">", "大于", ">=", "大于等于", "<", "小于", "<=", "小于等于"));
        operators.put("date", operators("==", "等于", "!=", "不等于", ">", "晚于", ">=", "不早于", "<", "早于", "<=", "不晚于"));
        operators.put("basedata", operators("==", "等于", "!=", "不等于", "in", "包含于", "not in", "不包含于", "is_or_isSub", "等于/...的下级"));
        return operators;
    }

    /**
     * Reads the arguments two at a time as value then name, so an even count is required; with an
     * odd count the last name lookup runs past the array.
     */
    private static List<Map<String, String>> operators(String... valuesAndNames) {
        // The capacity is one entry per pair, so eight arguments give four operators.
        List<Map<String, String>> operators = new ArrayList<>(valuesAndNames.length / 2);
        for (int i = 0; i < valuesAndNames.length; i += 2) {
            Map<String, String> operator = new LinkedHashMap<>(2);
            operator.put("value", valuesAndNames[i]);
            operator.put("name", valuesAndNames[i + 1]);
            operators.add(operator);
        }
        return operators;
    }
}
