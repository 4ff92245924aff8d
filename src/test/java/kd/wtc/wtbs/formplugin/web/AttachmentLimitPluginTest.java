/*
 * Opens the attachment limit form over one system parameter record and a prompt template with
 * three placeholders. The test checks the upload limits and tips placed on the panel and its
 * containers. The placeholders are filled with the capacity, the count and the format; capacity
 * 1000 is shown as "1,000", with digit grouping. When the form has its own prompt for
 * attachmentpanel, the limits are still set but no tips are placed.
 */
package kd.wtc.wtbs.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.Tips;
import kd.bos.mvc.FormView;
import kd.bos.orm.MemoryStore;

class AttachmentLimitPluginTest {

    @BeforeEach
    void loadParameters() {
        MemoryStore.clear();
        MemoryStore.load(Map.of(
            "wtbs_billsysparam", List.of(Map.of("id", 1L, "maxcapacity", 1000, "maxuploadnums", 5, "attachmentformat", "pdf,jpg")),
            "wtbs_prompt", List.of(Map.of("formid", "wtbs_attachmentprompt", "controlkey", "attachmentpanelap",
                "prompt", "单个附件不超过{0}M，最多{1}个，格式：{2}", "enable", true))));
    }

    @Test
    void panelGetsTheSystemLimitsAndTheFilledPromptTips() {
        FormView view = FormView.open(FormView.newShowParameter("wtbs_attachmentlimitplugin"));

        // The fields maxcapacity, maxuploadnums and attachmentformat become maxatmsize,
        // maxatmcount and ext on the panel.
        assertEquals(Map.of("maxatmsize", 1000, "maxatmcount", 5, "ext", "pdf,jpg"), view.getControlState("attachmentpanel").get("metadata"));
        String expected = "单个附件不超过1,000M，最多5个，格式：pdf,jpg";
        assertEquals(expected, ((Tips) view.getControlState("attachmentpanel").get("tips")).getContent().getLocaleValue());
        // Each of the three containers gets the same filled text, as a zh_CN locale map under its
        // metadata tips.
        for (String container : new String[] {"attachflex", "attflex", "attchmentcontentpanel"}) {
            Map<?, ?> tips = (Map<?, ?>) ((Map<?, ?>) view.getControlState(container).get("metadata")).get("tips");
            assertEquals(Map.of("zh_CN", expected), tips.get("content"));
        }
    }

    @Test
    void anExistingPanelPromptKeepsTheLimitsButSkipsTheTips() {
        // This prompt is keyed to this form's own attachmentpanel, not to the shared
        // wtbs_attachmentprompt template.
        MemoryStore.load(Map.of("wtbs_prompt", List.of(Map.of("formid", "wtbs_attachmentlimitplugin", "controlkey", "attachmentpanel",
            "prompt", "自有提示", "enable", true))));

        FormView view = FormView.open(FormView.newShowParameter("wtbs_attachmentlimitplugin"));

        assertEquals(5, ((Map<?, ?>) view.getControlState("attachmentpanel").get("metadata")).get("maxatmcount"));
        assertFalse(view.getControlState("attachmentpanel").containsKey("tips"));
        // The containers receive no metadata at all, not even an empty tips entry.
        assertFalse(view.getControlState("attflex").containsKey("metadata"));
    }
}
