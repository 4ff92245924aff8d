/*
 * Tests the type selection card page. It receives a page type, a header text and two row maps as
 * custom params, and lists one card per row. Help on the page either opens the linked policy text
 * in the rich text page or shows a tip when there is nothing to show. Clicking a row closes the
 * page and returns that row's map; supsign rows come back with a supsignexpid added. Data comes
 * from mobilepickers, loaded before each test.
 */
package kd.wtc.wtbs.formplugin.web.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.mvc.FormView;
import kd.wtc.wtbs.formplugin.TestData;

class TypeSelCusStylePluginTest {

    @BeforeEach
    void loadData() {
        TestData.load("mobilepickers");
    }

    /**
     * Rows are passed as HashMap copies, so the page gets mutable maps; the supsign test reads
     * back a supsignexpid key that was not in the input row.
     */
    private static FormView open(String pageType, Map<String, String> first, Map<String, String> second) {
        FormShowParameter parameter = FormView.newShowParameter("wtbs_typeselcusstyleplugin");
        parameter.setCustomParams(Map.of("pagetype", pageType, "headtext", "请选择", "selcusstyle", List.of(new HashMap<>(first), new HashMap<>(second))));
        return FormView.open(parameter);
    }

    private static Object caption(FormView view) {
        // The page heading is the first argument of the last client command, so any command pushed
        // after it would change what this returns.
        List<?> commands = (List<?>) view.snapshot().get("clientCommands");
        return ((List<?>) ((Map<?, ?>) commands.get(commands.size() - 1)).get("args")).get(0);
    }

    @Test
    void rowsFollowTheListAndATappedRowGoesBackWithItsHelpFromThePolicy() {
        // formid 51 on the first row links the policy that help shows, while the second row has an
        // empty formid.
        FormView cards = open("vaapply", Map.of("id", "11", "text", "年假", "formid", "51"), Map.of("id", "12", "text", "事假", "formid", ""));
        assertEquals(List.of("年假", "事假"), List.of(cards.getModel().getValue("type", 0), cards.getModel().getValue("type", 1)));
        assertEquals("休假类型", caption(cards));

        // Help opens the rich text page with the first row's policy name as caption and its text
        // as content.
        cards.getControl("help").click();
        FormView help = cards.getTopView();
        assertEquals(List.of("wtbs_richtextdisplay", "年假制度", "<p>每年15天</p>"), List.of(help.getFormShowParameter().getFormId(),
            help.getFormShowParameter().getCaption(), help.getFormShowParameter().getCustomParam("content")));
        help.close();
        // The count is still 2 after help closes, so the help round trip adds no client command.
        assertEquals(2, ((List<?>) cards.snapshot().get("clientCommands")).size());

        ((CardEntry) cards.getControl("entryentity")).clickRow(1);
        // Clicking row 1 closes the page and returns that row's map unchanged, empty formid
        // included.
        assertTrue(cards.isClosed());
        assertEquals(Map.of("id", "12", "text", "事假", "formid", ""), cards.getReturnData());
    }

    @Test
    void supplementarySignRowsCarryThePolicyAndHelpShowsItsTextOrTheMissingTip() {
        // Only the first supsign row carries attFileBoId and chooseDate, which help uses to find
        // its description.
        FormView cards = open("supsign", Map.of("id", "7", "text", "忘记打卡", "attFileBoId", "3001", "chooseDate", "2026-06-01"),
            Map.of("id", "8", "text", "外出"));
        assertEquals("补签原因", caption(cards));
        cards.getControl("help").click();
        assertEquals("忘记打卡说明", cards.getTopView().getFormShowParameter().getCaption());
        cards.getTopView().close();
        ((CardEntry) cards.getControl("entryentity")).clickRow(1);
        // The second row has no attFileBoId or chooseDate and comes back with supsignexpid "0",
        // while the first row below comes back with "61".
        assertEquals("0", ((Map<?, ?>) cards.getReturnData()).get("supsignexpid"));

        FormView first = open("supsign", Map.of("id", "7", "attFileBoId", "3001", "chooseDate", "2026-06-01"), Map.of("id", "8"));
        ((CardEntry) first.getControl("entryentity")).clickRow(0);
        assertEquals("61", ((Map<?, ?>) first.getReturnData()).get("supsignexpid"));

        // An ot row with an empty formid makes help show the no-policy tip. A supsign first row
        // whose id is 8 gives the no-description tip instead.
        FormView overtime = open("ot", Map.of("id", "1", "formid", ""), Map.of("id", "2"));
        overtime.getControl("help").click();
        assertEquals("暂无关联制度", overtime.getMessages().get(0).get("text"));
        FormView noText = open("supsign", Map.of("id", "8", "attFileBoId", "3001", "chooseDate", "2026-06-01"), Map.of("id", "7"));
        noText.getControl("help").click();
        assertEquals("暂无关联说明", noText.getMessages().get(0).get("text"));
    }
}
