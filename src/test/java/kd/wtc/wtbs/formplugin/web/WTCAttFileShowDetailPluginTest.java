/*
 * Tests that viewing the detail of a basedata field opens wtp_attfiledetail for attendance-file
 * fields, both the header attfile and the entry entryattfile, while other fields such as org open
 * their own form.
 */
package kd.wtc.wtbs.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.field.BasedataEdit;
import kd.bos.mvc.FormView;
import kd.bos.orm.MemoryStore;

class WTCAttFileShowDetailPluginTest {

    @Test
    void attendanceFileLookupsOpenTheFileDetailAndOtherLookupsTheirOwn() {
        // The bill is record 7, with header file 11, org 1 and one entry row holding file 12.
        MemoryStore.clear();
        MemoryStore.load(Map.of("wtp_attfilebase", List.of(Map.of("id", 11L, "name", "Li Si"), Map.of("id", 12L, "name", "Wang Wu")),
            "bos_org", List.of(Map.of("id", 1L, "name", "Head office")),
            "wtbs_wtcattfileshowdetailplugin", List.of(Map.of("id", 7L, "attfile", 11L, "org", 1L,
                "entryentity", List.of(Map.of("id", 71L, "entryattfile", 12L))))));
        BillShowParameter parameter = (BillShowParameter) FormView.newShowParameter("wtbs_wtcattfileshowdetailplugin");
        parameter.setPkId(7L);
        FormView view = FormView.open(parameter);

        ((BasedataEdit) view.getControl("attfile")).viewDetail(0);
        ((BasedataEdit) view.getControl("entryattfile")).viewDetail(0);
        ((BasedataEdit) view.getControl("org")).viewDetail(0);

        List<Map<String, Object>> shown = view.getShownForms();
        // Shown forms are recorded in click order, and the header file detail opens modally with
        // file 11 as pk.
        assertEquals(List.of("wtp_attfiledetail", 11L, "Modal"), List.of(shown.get(0).get("formId"), shown.get(0).get("pkId"), shown.get(0).get("showType").toString()));
        assertEquals(List.of("wtp_attfiledetail", 12L), List.of(shown.get(1).get("formId"), shown.get(1).get("pkId")));
        // The org field is not an attendance-file field, so it opens its own entity bos_org with
        // pk 1.
        assertEquals(List.of("bos_org", 1L), List.of(shown.get(2).get("formId"), shown.get(2).get("pkId")));
    }
}
