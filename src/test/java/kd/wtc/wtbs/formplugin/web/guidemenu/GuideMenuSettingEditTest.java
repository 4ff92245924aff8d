/*
 * Opens menu setting records from the "guidemenu" data and checks the rule on the number's
 * characters and the locking of fields on preset records. A bad number typed in is cleared with
 * the TIP message, and a stored bad number blocks save.
 */
package kd.wtc.wtbs.formplugin.web.guidemenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.mvc.FormView;
import kd.wtc.wtbs.formplugin.TestData;

/** The menu settings edit: the number's characters and the locks of preset records. */
class GuideMenuSettingEditTest {

    /**
     * The message expected from the number check.
     */
    private static final String TIP = "编码仅支持输入字母、数字、下划线，请调整。";

    @BeforeEach
    void loadData() {
        TestData.load("guidemenu");
    }

    private static FormView edit(long pkId) {
        BillShowParameter parameter = (BillShowParameter) FormView.newShowParameter("wtbs_guidemenusettingedit");
        parameter.setPkId(pkId);
        return FormView.open(parameter);
    }

    @Test
    void aNumberOtherThanLettersDigitsAndUnderscoreIsClearedAndNotSaved() {
        FormView menu = edit(4L);
        // The hyphen fails the check, so the value is cleared and one message is shown; the valid
        // number that follows adds no message.
        menu.getModel().setValue("number", "a-b");
        assertNull(menu.getModel().getValue("number"));
        assertEquals(TIP, menu.getMessages().get(0).get("text"));
        menu.getModel().setValue("number", "menus_2");
        assertEquals(1, menu.getMessages().size());

        // Record 11 is stored with a bad number: save is cancelled and the number cleared.
        FormView stored = edit(11L);
        stored.invokeOperation("save");
        assertEquals(List.of("save"), stored.getCancelledOperations());
        assertNull(stored.getModel().getValue("number"));
    }

    @Test
    void presetRecordsLockTheirKeyFields() {
        FormView preset = edit(7L);
        // Record 7 gets opentype disabled, while record 4 never sets number's enabled state.
        assertEquals(false, preset.getControlState("opentype").get("enabled"));
        assertNull(edit(4L).getControlState("number").get("enabled"));
    }
}
