// Stand-in for the host platform's RuleValidateUtil: checks a rule condition's JSON; a condition without rows is refused.
package kd.bos.ext.hr.ruleengine.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;

public final class RuleValidateUtil {

    private RuleValidateUtil() {
    }

    public static RuleValidateInfo validCondition(String conditionJson) {
        RuleValidateInfo info = new RuleValidateInfo();
        JSONArray conditions = conditionJson == null || conditionJson.isEmpty() ? null : JSON.parseObject(conditionJson).getJSONArray("conditionList");
        if (conditions == null || conditions.isEmpty()) {
            info.getMsgList().add("请配置条件部分");
        }
        return info;
    }
}
