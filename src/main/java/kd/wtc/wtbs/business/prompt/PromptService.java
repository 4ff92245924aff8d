package kd.wtc.wtbs.business.prompt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 页面提示服务：提示按表单与控件配置在提示实体（wtbs_prompt）中，字段为 formid、controlkey、
 * prompt（纯文本）、content（富文本）与 enable；列表列的控件标识以 "list_" 开头。
 * 提示不带数据条件，所以传入的数据实体不参与筛选。
 */
public final class PromptService {

    private static final String PROMPT_ENTITY = "wtbs_prompt";

    private PromptService() {
    }

    /**
     * The enabled plain-text prompts of one control of a form, in stored order.
     */
    public static List<String> queryPromptForString(String formId, String controlKey, DynamicObject dataEntity) {
        List<String> prompts = new ArrayList<>();
        for (DynamicObject prompt : query(formId, Set.of(controlKey))) {
            prompts.add(prompt.getString("prompt"));
        }
        return prompts;
    }

    /**
     * Form id to control key to plain-text prompts; an empty control set asks for every control
     * of that form. Forms without prompts are left out.
     */
    public static Map<String, Map<String, Set<String>>> batchQueryPromptForString(
        Map<String, Set<String>> controlMap, Map<String, DynamicObject> dataMap) {
        return batchQuery(controlMap, "prompt");
    }

    /**
     * The same as batchQueryPromptForString with the rich-text content of each prompt.
     */
    public static Map<String, Map<String, Set<String>>> batchQueryPromptContent(
        Map<String, Set<String>> controlMap, Map<String, DynamicObject> dataMap) {
        return batchQuery(controlMap, "content");
    }

    private static Map<String, Map<String, Set<String>>> batchQuery(Map<String, Set<String>> controlMap, String textField) {
        Map<String, Map<String, Set<String>>> result = new LinkedHashMap<>();
        controlMap.forEach((formId, controlKeys) -> {
            Map<String, Set<String>> formPrompts = new LinkedHashMap<>();
            for (DynamicObject prompt : query(formId, controlKeys)) {
                formPrompts.computeIfAbsent(prompt.getString("controlkey"), k -> new LinkedHashSet<>())
                    .add(prompt.getString(textField));
            }
            if (!formPrompts.isEmpty()) {
                result.put(formId, formPrompts);
            }
        });
        return result;
    }

    private static DynamicObject[] query(String formId, Set<String> controlKeys) {
        QFilter filter = new QFilter("formid", "=", formId).and("enable", "=", Boolean.TRUE);
        if (controlKeys != null && !controlKeys.isEmpty()) {
            filter.and("controlkey", "in", controlKeys);
        }
        return HRBaseServiceHelper.create(PROMPT_ENTITY).query("controlkey,prompt,content", filter.toArray());
    }
}
