/*
 * Exercises the date-range condition editor embedded in record 601 of the exception configuration
 * form. The editor page is reached through the record's daterangeflex container, and values are
 * pushed into it by a custom setValue event. The record's save, refresh, submit and new operations
 * are then observed through its messages, its cancelled operations and the operation log in its
 * snapshot. Setup reloads the rulecontrol data before every test, so each test starts from the
 * same stored condition.
 */
package kd.wtc.wtbs.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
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
import kd.wtc.wtbs.formplugin.TestData;

/** The date-range condition editor of a record. */
class WTCDateRangeEditTest {

    private FormView record;

    @BeforeEach
    void openRecord() {
        TestData.load("rulecontrol");
        BillShowParameter parameter = (BillShowParameter) FormView.newShowParameter("wtp_exconfig");
        parameter.setPkId(601L);
        record = FormView.open(parameter);
    }

    /**
     * Looked up on each call rather than kept, because operations such as new replace the embedded
     * page with one under a different page id.
     */
    private FormView condition() {
        return record.getShownIn("daterangeflex");
    }

    /**
     * Pushes the list into the editor as its JSON value before saving, so that the save sees it,
     * and returns the newest message text or null when the save produced none.
     */
    private String save(String conditionList) {
        condition().customEvent("customcontrolapdaterange", "setValue", "{\"conditionList\":" + conditionList + "}");
        record.invokeOperation("save");
        List<Map<String, Object>> messages = record.getMessages();
        return messages.isEmpty() ? null : (String) messages.get(messages.size() - 1).get("text");
    }

    @Test
    void bindingShowsTheStoredConditionWithItsNewFieldPaths() {
        // The editor opens as a separate date-range form in edit status, and the stored
        // condition's param is shown rewritten to its longer path under the standard date-range
        // entity.
        assertEquals(List.of("wtbd_daterangeform", OperationStatus.EDIT), List.of(condition().getFormShowParameter().getFormId(),
            condition().getFormShowParameter().getStatus()));
        JSONObject shown = (JSONObject) ((JSONObject) condition().getControlState("customcontrolapdaterange").get("data")).get("value");
        assertEquals("daterange.wtbd_stddaterange.datetypepattern", shown.getJSONArray("conditionList").getJSONObject(0).get("param"));
    }

    @Test
    void saveLikeOperationsRefuseWhatADateRangeCannotHoldAndPassTheJsonOn() {
        // Each of the first four lists breaks one rule: an is-or-sub operator on the date range, a
        // non-equals operator on the date-type period, the period field used twice under different
        // prefixes, and an empty list, which comes back as an error-type message.
        assertEquals("日期范围暂不支持“等于/...的下级”，请选择其他选项。", save("[{\"param\":\"daterange\",\"operators\":\"is_or_isSub\"}]"));
        assertEquals("“日期类型时段”仅支持运算符:“等于”。", save("[{\"param\":\"a.datetypepattern\",\"operators\":\"!=\"}]"));
        assertEquals("请勿重复使用条件：“日期类型时段”。", save("[{\"param\":\"a.datetypepattern\",\"operators\":\"==\"},{\"param\":\"b.datetypepattern\",\"operators\":\"==\"}]"));
        assertEquals(List.of("请选择日期范围", "error"), List.of(save("[]"), record.getMessages().get(record.getMessages().size() - 1).get("type")));
        // Every refusal cancels the save, so the cancelled list grows by one per call.
        assertEquals(List.of("save", "save", "save", "save"), record.getCancelledOperations());

        // A single equals condition passes, so nothing more is cancelled, and the fifth logged
        // operation carries the condition JSON in its dataJson option with exactly one entry.
        save("[{\"param\":\"a.datetypepattern\",\"operators\":\"==\"}]");
        assertEquals(4, record.getCancelledOperations().size());
        Map<?, ?> passed = (Map<?, ?>) ((List<?>) record.snapshot().get("operations")).get(4);
        assertEquals(1, JSON.parseObject((String) ((Map<?, ?>) passed.get("option")).get("dataJson")).getJSONArray("conditionList").size());
    }

    @Test
    void afterOperationsTheConditionFollowsTheRecord() {
        // After refresh, the entry at index 1 of the operation log holds workday as the condition
        // value rather than the saved holiday, so the editor follows the reloaded record.
        save("[{\"param\":\"a.datetypepattern\",\"operators\":\"==\",\"value\":\"holiday\"}]");
        record.invokeOperation("refresh");
        record.invokeOperation("save");
        Map<?, ?> saved = (Map<?, ?>) ((List<?>) record.snapshot().get("operations")).get(1);
        assertEquals("workday", JSON.parseObject((String) ((Map<?, ?>) saved.get("option")).get("dataJson"))
            .getJSONArray("conditionList").getJSONObject(0).get("value"));

        // Once the record is submitted the editor follows it into view status, and its control
        // data carries only the page state.
        condition().customEvent("customcontrolapdaterange", "setValue", "{\"conditionList\":[{\"param\":\"a.datetypepattern\",\"operators\":\"==\"}]}");
        record.invokeOperation("submit");
        assertEquals(List.of(OperationStatus.VIEW, Map.of("pageState", "VIEW")), List.of(condition().getFormShowParameter().getStatus(),
            condition().getControlState("customcontrolapdaterange").get("data")));

        // The page id is kept to show that new builds a fresh editor page in edit status, with
        // nothing cached under the editor control's custom-value key.
        String submitted = condition().getPageId();
        record.invokeOperation("new");
        assertNotEquals(submitted, condition().getPageId());
        assertEquals(List.of(OperationStatus.EDIT, Map.of("pageState", "EDIT")), List.of(condition().getFormShowParameter().getStatus(),
            condition().getControlState("customcontrolapdaterange").get("data")));
        assertNull(condition().getPageCache().get("ruleCusValue_customcontrolapdaterange"));
    }
}
