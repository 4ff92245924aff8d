/*
 * Opens history lists with and without a hisPage parameter and checks which toolbar buttons each
 * one shows. The store is cleared and loaded with one record. list sets hisPage only when it is
 * given, so passing null opens the plain list.
 */
package kd.wtc.wtbs.formplugin.web.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.MemoryStore;

class WTCHisNewListTest {

    @BeforeEach
    void loadRecord() {
        MemoryStore.clear();
        MemoryStore.load(Map.of("wtbs_wtchisnewedit", List.of(Map.of("id", 7L, "name", "Rule seven", "status", "A"))));
    }

    private static ListView list(String billFormId, String hisPage) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        if (hisPage != null) {
            parameter.setCustomParam("hisPage", hisPage);
        }
        return (ListView) FormView.open(parameter);
    }

    private static Object visible(FormView view, String key) {
        return view.getControlState(key).get("visible");
    }

    @Test
    void versionListShowsAllowedButtonsMovesTheHistoryColumnLastAndTagsOpenedBills() {
        // On the version list page, new and disable are hidden, delete and refresh are shown, and
        // the hisoperation column moves to the end.
        ListView list = list("wtbs_wtchisnewedit", "VERSION_LIST_PAGE");

        assertEquals(Boolean.FALSE, visible(list, "tblnew"));
        assertEquals(Boolean.FALSE, visible(list, "tbldisable"));
        assertEquals(Boolean.TRUE, visible(list, "tbldel"));
        assertEquals(Boolean.TRUE, visible(list, "tblrefresh"));
        assertEquals(List.of("number", "name", "status", "enable", "hisoperation"), list.snapshot().get("columns"));

        // Opening a row passes fromlist true to the form it shows.
        list.openRow(7L);
        assertEquals(Boolean.TRUE, list.getTopView().getFormShowParameter().getCustomParam("fromlist"));
    }

    @Test
    void onlyRefreshAndCloseShowForOneEffectiveVersionAndOtherPagesKeepTheirButtons() {
        // On wtbs_wtcnontimehisnewedit, which has no rows loaded here, delete is hidden while
        // refresh and close stay visible.
        ListView onlyOne = list("wtbs_wtcnontimehisnewedit", "VERSION_LIST_PAGE");
        assertEquals(Boolean.FALSE, visible(onlyOne, "tbldel"));
        assertEquals(Boolean.TRUE, visible(onlyOne, "tblrefresh"));
        assertEquals(Boolean.TRUE, visible(onlyOne, "tblclose"));

        // Without hisPage, tblnew's state is left empty.
        assertTrue(list("wtbs_wtchisnewedit", null).getControlState("tblnew").isEmpty());
    }
}
