/*
 * Opens the menu settings list over a store holding one record and checks that opening row 5 shows
 * a form whose model has that record's name.
 */
package kd.wtc.wtbs.formplugin.web.guidemenu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.MemoryStore;

class GuideMenuSettingListTest {

    @Test
    void openingARowShowsItsRecord() {
        // Clearing first leaves record 5 as the only row, whatever earlier tests loaded.
        MemoryStore.clear();
        MemoryStore.load(Map.of("wtbs_guidemenusettingedit", List.of(Map.of("id", 5L, "number", "att", "name", "Attendance"))));
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtbs_guidemenusettingedit");
        ListView list = (ListView) FormView.open(parameter);

        list.openRow(5L);

        assertEquals("Attendance", list.getTopView().getModel().getValue("name"));
    }
}
