/*
 * Exercises WTCFormUtils on a wtbs_testbill whose createorg is 100, over five test items and five
 * enabled prompt records. The cases cover reuse of detail-view pages, F7 lookups that rewrite the
 * entry rows, and prompt tips on fields, containers, entry columns and list columns. They also
 * cover empty-field tips and small rules for save operations, combo values, locking and number
 * ranges. The store is cleared and reloaded before each test, so no test sees another's writes.
 */
package kd.wtc.wtbs.formplugin.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.Tips;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

class WTCFormUtilsTest {

    /**
     * A fresh bill is opened before each test, and the filtered lookup takes this bill's createorg
     * as its use org.
     */
    private FormView bill;

    @BeforeEach
    void openBill() {
        MemoryStore.clear();
        MemoryStore.load(Map.of(
            "bos_org", List.of(Map.of("id", 100L, "name", "HQ")),
            "wtbs_testitem", List.of(item(1L, "1", "C"), item(2L, "1", "C"), item(3L, "1", "C"), item(4L, "0", "C"), item(5L, "1", "A")),
            "wtbs_prompt", List.of(prompt("wtbs_testbill", "billno", "单号提示"), prompt("wtbs_testbill", "remark", "备注提示"),
                prompt("wtbs_testbill", "attachmentpanel", "附件提示"), prompt("wtbs_testbill", "advpanel", "容器提示"),
                prompt("wtbs_testbill", "list_billno", "列表单号提示"))));
        bill = FormView.open(FormView.newShowParameter("wtbs_testbill"));
        bill.getModel().setValue("createorg", 100L);
    }

    private static Map<String, Object> item(long id, String enable, String status) {
        return Map.of("id", id, "name", "item" + id, "enable", enable, "status", status);
    }

    private static Map<String, Object> prompt(String formId, String key, String text) {
        // The tips read back below carry the plain prompt text, not the bold content.
        return Map.of("formid", formId, "controlkey", key, "prompt", text, "content", "<b>" + text + "</b>", "enable", "1");
    }

    private static String tipText(FormView view, String key) {
        // Field controls keep a Tips object under "tips". Containers and entry columns keep a
        // locale map instead, which the tests read from metadata or columns.
        return ((Tips) view.getControlState(key).get("tips")).getContent().getLocaleValue();
    }

    private List<Object> entryItems() {
        // Returns the attitem keys in row order, so an assertion here also shows whether old rows
        // were replaced or kept.
        return bill.getModel().getEntryEntity("entryentity").stream().map(row -> row.getDynamicObject("attitem").getPkValue())
            .collect(Collectors.toList());
    }

    @Test
    void showDetailViewReusesOnePageIdPerRecord() {
        // Record 1 opened twice reuses the page id cached under wtbs_testitem_pageid_1, while
        // record 2 gets its own page id; each form opens in VIEW status.
        WTCFormUtils.showDetailView(bill, "wtbs_testitem", 1L);
        WTCFormUtils.showDetailView(bill, "wtbs_testitem", 1L);
        WTCFormUtils.showDetailView(bill, "wtbs_testitem", 2L);

        List<Map<String, Object>> shown = bill.getShownForms();
        assertEquals(shown.get(0).get("pageId"), shown.get(1).get("pageId"));
        assertNotEquals(shown.get(0).get("pageId"), shown.get(2).get("pageId"));
        assertEquals("VIEW", shown.get(0).get("status").toString());
        assertEquals(shown.get(0).get("pageId"), bill.getPageCache().get("wtbs_testitem_pageid_1"));
    }

    @Test
    void filteredLookupListsEnabledAuditedItemsAndChosenRowsRewriteTheEntry() {
        bill.getModel().batchCreateNewEntryRow("entryentity", 2);
        // The rows set to items 1 and 2 are expected to come back preselected in the lookup.
        bill.getModel().setValue("attitem", 1L, 0);
        bill.getModel().setValue("attitem", 2L, 1);
        AbstractFormPlugin plugin = bill.getPlugins().get(0);

        WTCFormUtils.showAddEntryF7ListFiltered(plugin, "attitem", List.of(new QFilter("id", "!=", 3L)));

        ListView lookup = (ListView) bill.getTopView();
        ListShowParameter parameter = (ListShowParameter) lookup.getFormShowParameter();
        // The filtered variant opens wtbd_hislistf7 as a multi-select lookup, using the bill's org
        // 100.
        assertEquals("wtbd_hislistf7", parameter.getFormId());
        assertEquals(100L, parameter.getUseOrgId());
        assertTrue(parameter.isMultiSelect() && parameter.isLookUp());
        assertEquals(List.of(1L, 2L), Arrays.asList(lookup.getSelectedRows().getPrimaryKeyValues()));
        assertEquals(List.of(1L, 2L), ((List<?>) lookup.snapshot().get("rows")).stream()
            .map(row -> ((Map<?, ?>) row).get("id")).collect(Collectors.toList()));

        lookup.select(2L);
        lookup.returnSelectedRows();
        // Returning only item 2 replaces both existing rows with a single row.
        assertEquals(List.of(2L), entryItems());

        WTCFormUtils.showAddEntryF7List(plugin, "attitem", null);
        ListView all = (ListView) bill.getTopView();
        // The unfiltered variant opens bos_listf7 and also offers the disabled item 4 and item 5
        // with status A.
        assertEquals("bos_listf7", all.getFormShowParameter().getFormId());
        all.select(3L, 4L, 5L);
        all.returnSelectedRows();
        assertEquals(List.of(3L, 4L, 5L), entryItems());

        WTCFormUtils.showAddEntryF7List(plugin, "attitem", null);
        ListView none = (ListView) bill.getTopView();
        none.select();
        none.returnSelectedRows();
        // Returning an empty selection leaves the entry unchanged instead of clearing it.
        assertEquals(List.of(3L, 4L, 5L), entryItems());
    }

    @Test
    void promptsLayOverControlsEntryColumnsAndLayoutTips() {
        // hours has no prompt record, only a tip designed in the layout. That tip is kept in the
        // page tips but is not pushed onto the control.
        WTCFormUtils.setTips(bill);

        assertEquals("单号提示", tipText(bill, "billno"));
        assertEquals("附件提示", tipText(bill, "attachmentpanel"));
        Map<?, ?> advTips = (Map<?, ?>) ((Map<?, ?>) bill.getControlState("advpanel").get("metadata")).get("tips");
        assertEquals(Map.of("zh_CN", "容器提示"), advTips.get("content"));
        assertEquals("设计的时长提示", WTCFormUtils.getPageTips(bill).get("hours").getContent().getLocaleValue());
        assertFalse(bill.getControlState("hours").containsKey("tips"));

        Map<String, List<String>> entryMap = WTCFormUtils.getEntryEntityMap(bill);
        // Both attitem and remark take tips, but only remark has a prompt, so only remark gets a
        // column tip.
        assertEquals(Map.of("entryentity", List.of("attitem", "remark")), entryMap);
        WTCFormUtils.setEntryTips(bill, entryMap, WTCFormUtils.getPromptMap(bill));
        Map<?, ?> columns = (Map<?, ?>) bill.getControlState("entryentity").get("columns");
        assertEquals(Map.of("zh_CN", "备注提示"), ((Map<?, ?>) ((Map<?, ?>) columns.get("remark")).get("tips")).get("content"));
        assertFalse(columns.containsKey("attitem"));

        // getTips returns prompt tips only, so hours gives null even though the page tips hold one
        // for it.
        assertEquals("单号提示", WTCFormUtils.getTips(bill, "billno").getContent().getLocaleValue());
        assertNull(WTCFormUtils.getTips(bill, "hours"));
    }

    @Test
    void listColumnsTakeTheListPromptsOfTheirBillForm() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtbs_testbill");
        ListView list = (ListView) FormView.open(parameter);

        WTCFormUtils.setTips(list, "wtbs_testbill");

        // The prompt stored under list_billno is applied to the list column billno, and it is the
        // only entry in the list's prompt map.
        assertEquals(Map.of("billno", "列表单号提示"), WTCFormUtils.getPromptMap(list));
        assertEquals("列表单号提示", tipText(list, "billno"));
    }

    @Test
    void fieldTipsMarkOnlyEmptyFieldsAndClear() {
        // Whitespace-only text counts as empty, while a numeric zero does not.
        bill.getModel().setValue("billno", "  ");
        bill.getModel().setValue("hours", 0);

        WTCFormUtils.showFieldEmptyWarning(bill, "billno", "hours");

        assertEquals("值不能为空。", bill.getControlState("billno").get("fieldTip"));
        assertFalse(bill.getControlState("hours").containsKey("fieldTip"));
        WTCFormUtils.hideFieldTips(bill, "billno");
        assertFalse(bill.getControlState("billno").containsKey("fieldTip"));
        // This call names no field key, so billno stays unmarked.
        WTCFormUtils.showFieldTips(bill, "忽略");
        assertFalse(bill.getControlState("billno").containsKey("fieldTip"));
    }

    @Test
    void saveComboLockRadioAndNumberRules() {
        assertTrue(WTCFormUtils.isSave("submitandaudit"));
        assertFalse(WTCFormUtils.isSave("audit"));
        // Index 1 of the billstatus combo is "B", and a field that is not a combo gives null.
        assertEquals("B", WTCFormUtils.getComboValue(bill, "billstatus", 1));
        assertNull(WTCFormUtils.getComboValue(bill, "billno", 0));

        WTCFormUtils.lockCondition(bill, "condition");
        // lockCondition copies the form's status into pageState: "edit" for a bill in edit status
        // and "view" for one in view status.
        assertEquals("edit", bill.getControlState("condition").get("pageState"));
        FormShowParameter viewParameter = FormView.newShowParameter("wtbs_testbill");
        viewParameter.setStatus(OperationStatus.VIEW);
        FormView locked = FormView.open(viewParameter);
        WTCFormUtils.lockCondition(locked, "condition");
        assertEquals("view", locked.getControlState("condition").get("pageState"));

        WTCFormUtils.lockRadioFields(bill, new String[] {"billstatus"});
        assertEquals(Map.of("l", 7), bill.getControlState("billstatus").get("metadata"));

        bill.getModel().setValue("hours", 24);
        // With both flags true, 24 lies inside [0,24], so the value is kept and no message is
        // shown. With the second flag false the range becomes [0,24), so 24 is cleared and a tip
        // shows that range.
        WTCFormUtils.showIllegalNumTipAndClean(bill, "hours", BigDecimal.ZERO, new BigDecimal(24), true, true, new BigDecimal(24));
        assertEquals(new BigDecimal(24), bill.getModel().getValue("hours"));
        assertTrue(bill.getMessages().isEmpty());
        WTCFormUtils.showIllegalNumTipAndClean(bill, "hours", BigDecimal.ZERO, new BigDecimal(24), true, false, new BigDecimal(24));
        assertNull(bill.getModel().getValue("hours"));
        assertEquals("请输入[0,24)范围内的数值。", bill.getMessages().get(0).get("text"));
    }
}
