package kd.wtc.wtbs.business.rulecontrol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.rulecontrol.RuleCusControlConstants;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 自定义条件控件的数据交互
 */
public final class RuleCusControlService {

    private RuleCusControlService() {
    }

    /**
     * The condition a control sent, as it is kept: marked with the entity it was made on, and with
     * its rows joined by AND when it has no expression of its own.
     */
    public static String getConvertArgValue(String entityId, String eventArgs) {
        if (WTCStringUtils.isEmpty(eventArgs)) {
            return eventArgs;
        }
        JSONObject condition = JSON.parseObject(eventArgs);
        condition.put("entityNumber", entityId);
        if (WTCStringUtils.isEmpty(condition.getString("conditionExpressStr"))) {
            JSONArray rows = condition.getJSONArray("conditionList");
            int size = rows == null ? 0 : rows.size();
            condition.put("conditionExpressStr",
                IntStream.rangeClosed(1, size).mapToObj(String::valueOf).collect(Collectors.joining(" AND ")));
        }
        return condition.toJSONString();
    }

    public static JSONObject getRequestParams(String eventArgs) {
        return WTCStringUtils.isEmpty(eventArgs) ? new JSONObject() : JSON.parseObject(eventArgs);
    }

    /**
     * Sends the data to the custom control of the key.
     */
    public static void updateControlData(IFormView view, String key, Map<String, Object> data) {
        CustomControl control = view.getControl(key);
        if (control != null) {
            control.setData(data);
        }
    }

    public static void updateControlData(IFormView view, String key, String name, Object value) {
        Map<String, Object> data = new HashMap<>(2);
        data.put(name, value);
        updateControlData(view, key, data);
    }

    /**
     * The input parameters of the scene (wtbs_sceneinputparam).
     */
    public static DynamicObjectCollection querySceneInputParams(long sceneId) {
        return new HRBaseServiceHelper(RuleCusControlConstants.ENTITY_SCENE_INPUT_PARAM)
            .queryOriginalCollection("number,name,entitynumber,org", new QFilter("sceneid", "=", sceneId).toArray());
    }

    /**
     * The input parameters the control offers: those of no org or of the create org, each named
     * by its record, or else by the name the condition gives it, or else by its number.
     */
    public static List<Map<String, String>> getInputParam(DynamicObjectCollection inputParams, long createOrgId,
        String conditionValue) {
        Map<String, String> conditionNames = new HashMap<>(16);
        if (WTCStringUtils.isNotEmpty(conditionValue)) {
            JSONArray rows = JSON.parseObject(conditionValue).getJSONArray("conditionList");
            if (rows != null) {
                rows.stream().map(row -> (JSONObject) row)
                    .filter(row -> row.getString("paramName") != null)
                    .forEach(row -> conditionNames.put(row.getString("param"), row.getString("paramName")));
            }
        }
        List<Map<String, String>> params = new ArrayList<>(inputParams.size());
        for (DynamicObject inputParam : inputParams) {
            long orgId = inputParam.getLong("org.id");
            if (orgId != 0L && orgId != createOrgId) {
                continue;
            }
            String number = inputParam.getString("number");
            String name = inputParam.getString("name");
            if (WTCStringUtils.isEmpty(name)) {
                name = conditionNames.getOrDefault(number, number);
            }
            Map<String, String> param = new HashMap<>(4);
            param.put("number", number);
            param.put("name", name);
            param.put("entityNumber", inputParam.getString("entitynumber"));
            params.add(param);
        }
        return params;
    }

    /**
     * The parts joined by dots.
     */
    public static String getActionId(String[] parts) {
        return String.join(".", parts);
    }
}
