/*
 * Tests the custom rule-condition controls on rule pages. It checks which of four controls are
 * shown and what configuration each is bound with. It also checks how the control events setValue,
 * openParamF7, openExpressView and setDateFormat are answered, and what pageState the control gets
 * after a change. Save and submit are cancelled with a reload tip once a control configuration in
 * wtbs_rulecontrolcfg or the create org changes. The open helper opens a bill by form id, pk and
 * status, and data reads the JSON a control was sent.
 */
package kd.wtc.wtbs.formplugin.web.rulecontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.mvc.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.MemoryStore;
import kd.wtc.wtbs.formplugin.TestData;

/** The custom rule-condition controls: binding, the control's events, the page state and the save check. */
class RuleCusControlPluginTest {

    /**
     * The first message expected whenever a save or submit is cancelled because a condition
     * configuration changed.
     */
    private static final String RELOAD_TIP = "因条件字段发生变更需要重新加载，请再次填写条件信息。";

    @BeforeEach
    void loadData() {
        TestData.load("rulecontrol");
    }

    private static FormView open(String formId, Long pkId, OperationStatus status) {
        BillShowParameter parameter = (BillShowParameter) FormView.newShowParameter(formId);
        parameter.setPkId(pkId);
        parameter.setStatus(status);
        return FormView.open(parameter);
    }

    private static JSONObject data(FormView view, String key) {
        return (JSONObject) view.getControlState(key).get("data");
    }

    @Test
    void bindingShowsEachConfiguredControlWithTheConfigurationOfItsRule() {
        FormView rule = open("wtbs_rulecuscontrolplugin", 501L, OperationStatus.EDIT);
        // For rule 501 only wtccondition and hrother are visible.
        assertEquals(List.of(true, false, false, true), List.of(rule.getControlState("wtccondition").get("visible"),
            rule.getControlState("hrcondition").get("visible"), rule.getControlState("wtcother").get("visible"),
            rule.getControlState("hrother").get("visible")));
        JSONObject bound = data(rule, "wtccondition");
        // In edit status the bound data has 5 default rows, page state edit, expression value "1"
        // and stored rule R2. It offers comparison options only for date, and its two params come
        // in order: org, then rule date.
        assertEquals(List.of(5, "edit", "1", "R2"), List.of(bound.get("defaultRows"), bound.get("pageState"),
            bound.getJSONObject("conditionExpress").get("value"), bound.getJSONObject("value").get("ruleId")));
        assertEquals(List.of("date"), List.copyOf(bound.getJSONObject("comparisonOpt").keySet()));
        assertEquals(List.of("组织", "规则日期"), bound.getJSONArray("param").stream().map(param -> ((JSONObject) param).get("name")).toList());

        // A new record gets 2 default rows, both logic types, 4 comparison options, an empty
        // expression and no stored value.
        JSONObject fresh = data(open("wtbs_rulecuscontrolplugin", null, OperationStatus.ADDNEW), "wtccondition");
        assertEquals(List.of(2, List.of("and", "or"), 4, ""), List.of(fresh.get("defaultRows"), fresh.get("cusAssignLogicType"),
            fresh.getJSONObject("comparisonOpt").size(), fresh.getJSONObject("conditionExpress").get("value")));
        assertNull(fresh.get("value"));
    }

    @Test
    void theControlsEventsAreCachedLookedUpViewedAndAnswered() {
        FormView rule = open("wtbs_rulecuscontrolplugin", 501L, OperationStatus.EDIT);
        // setValue caches the condition under ruleCusValue_ plus the control key; for two
        // conditions the cached expression is 1 AND 2, along with the page's form id.
        rule.customEvent("wtccondition", "setValue", "{\"conditionList\":[{\"param\":\"org\"},{\"param\":\"ruledate\"}]}");
        JSONObject cached = JSON.parseObject(rule.getPageCache().get("ruleCusValue_wtccondition"));
        assertEquals(List.of("1 AND 2", "wtbs_rulecuscontrolplugin"), List.of(cached.get("conditionExpressStr"), cached.get("entityNumber")));

        // openParamF7 opens a lookup list of the given entity, and the returned row goes back to
        // the control as index, id and name, all as strings.
        rule.customEvent("wtccondition", "openParamF7", "{\"index\":1,\"entityNumber\":\"bos_org\"}");
        ListView lookup = (ListView) rule.getTopView();
        lookup.select(100001L);
        lookup.returnSelectedRows();
        assertEquals(Map.of("index", "1", "value", "100001", "valueName", "Dept A"), data(rule, "wtccondition").get("paramValue"));

        // An entity with no list gives an error message naming that entity.
        rule.customEvent("wtccondition", "openParamF7", "{\"index\":2,\"entityNumber\":\"wtbd_nothing\"}");
        assertEquals("打开实体wtbd_nothing列表异常。", rule.getMessages().get(0).get("text"));
        rule.customEvent("wtccondition", "openExpressView", "{\"conditionList\":[]}");
        // The viewer is at index 1 because the first lookup list was shown at index 0. It opens in
        // view status and gets the raw event JSON as conditions.
        Map<String, Object> viewer = rule.getShownForms().get(1);
        assertEquals(List.of("wtbd_ruleexpressview", OperationStatus.VIEW, "{\"conditionList\":[]}"),
            List.of(viewer.get("formId"), viewer.get("status"), ((Map<?, ?>) viewer.get("customParams")).get("conditions")));
    }

    @Test
    void ruleDateFollowsTheControlThatAskedAndGoesBackToIt() {
        FormView rule = open("wtbs_rulecuscontrolplugin", 501L, OperationStatus.EDIT);
        // setDateFormat writes paramValue into ruledate without flagging the data as changed, uses
        // dateFormat as the field mask and tells the control showDate true.
        rule.customEvent("wtccondition", "setDateFormat", "{\"paramValue\":\"2026-12-01\",\"dateFormat\":\"yyyy-MM\"}");
        assertEquals("2026-12-01", String.format("%tF", rule.getModel().getValue("ruledate")));
        assertEquals(false, rule.snapshot().get("dataChanged"));
        assertEquals(Map.of("item", Map.of("mask", "yyyy-MM")), rule.getControlState("ruledate").get("metadata"));
        assertEquals(Map.of("showDate", true), data(rule, "wtccondition"));

        // A later edit of ruledate is sent back to the control as a date string.
        rule.getModel().setValue("ruledate", "2026-12-05");
        assertEquals(Map.of("date", "2026-12-05"), data(rule, "wtccondition"));

        // An empty payload clears ruledate and resets the mask to yyyy-MM-dd.
        rule.customEvent("wtccondition", "setDateFormat", "{}");
        assertNull(rule.getModel().getValue("ruledate"));
        assertEquals(Map.of("item", Map.of("mask", "yyyy-MM-dd")), rule.getControlState("ruledate").get("metadata"));
    }

    @Test
    void pageStateFollowsTheLockAfterAChange() {
        FormView rule = open("wtbs_rulecuscontrolplugin", 501L, OperationStatus.VIEW);
        // After change on a rule opened in view status, the control is sent pageState view.
        rule.invokeOperation("change");
        assertEquals(Map.of("pageState", "view"), data(rule, "wtccondition"));
    }

    @Test
    void aSaveAfterTheConfigurationOrTheOrgChangedRebuildsTheControlsAndIsCancelled() {
        FormView rule = open("wtbs_rulecuscontrolplugin", 501L, OperationStatus.EDIT);
        // The first submit runs while the configuration is intact, and configuration 2 is deleted
        // after it.
        rule.invokeOperation("submit");
        MemoryStore.delete("wtbs_rulecontrolcfg", 2L);
        rule.invokeOperation("submit");
        rule.invokeOperation("save");
        assertEquals(List.of("save"), rule.getCancelledOperations());
        // Only save is recorded as cancelled; the reload tip comes first, and the control is
        // rebuilt with 2 default rows.
        assertEquals(List.of(RELOAD_TIP, 2), List.of(rule.getMessages().get(0).get("text"), data(rule, "wtccondition").get("defaultRows")));

        FormView moved = open("wtbs_rulecuscontrolplugin", 501L, OperationStatus.EDIT);
        // Changing createorg alone also cancels the save.
        moved.getModel().setValue("createorg", 100001L);
        moved.invokeOperation("save");
        assertEquals(List.of("save"), moved.getCancelledOperations());

        FormView exception = open("wtp_exconfig", 601L, OperationStatus.EDIT);
        // On wtp_exconfig the control lives in the view shown in daterangeflex, so the event is
        // sent there.
        exception.getShownIn("daterangeflex").customEvent("customcontrolapdaterange", "setValue",
            "{\"conditionList\":[{\"param\":\"daterange.datetypepattern\",\"operators\":\"==\"}]}");
        // Once configuration 4 is deleted after setValue, submit is cancelled with the reload tip.
        MemoryStore.delete("wtbs_rulecontrolcfg", 4L);
        exception.invokeOperation("submit");
        assertEquals(List.of(List.of("submit"), RELOAD_TIP), List.of(exception.getCancelledOperations(), exception.getMessages().get(0).get("text")));
    }

    @Test
    void aSaveOfANewRecordAfterAnEarlierOneTakesTheConfigurationOfItsOrg() {
        FormView exception = open("wtp_exconfig", 601L, OperationStatus.EDIT);
        // After new, a save with a filled condition is neither cancelled nor answered with a
        // message, because the configuration of the record's org still holds.
        exception.invokeOperation("new");
        exception.getShownIn("daterangeflex").customEvent("customcontrolapdaterange", "setValue",
            "{\"conditionList\":[{\"param\":\"daterange.datetypepattern\",\"operators\":\"==\",\"value\":\"workday\"}]}");
        exception.invokeOperation("save");
        assertEquals(List.of(List.of(), List.of()), List.of(exception.getCancelledOperations(), exception.getMessages()));
    }
}
