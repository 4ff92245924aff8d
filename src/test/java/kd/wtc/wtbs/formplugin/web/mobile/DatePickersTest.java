/*
 * Opens the mobile pickers on top of a trip bill over the "mobilepickers" data and drives them
 * through calendar and time-range events and button clicks. Each picker is shown from the bill, so
 * the helpers read its page cache, messages and return data. tripRow builds a row of the bill's
 * entry with sequence 2 and an optional trip type, and serializes it to Base64 for the entryentity
 * parameter. The trip checks test a range against this row. The time-range popup is opened from a
 * picker label and writes its result back to that picker.
 */
package kd.wtc.wtbs.formplugin.web.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.orm.MemoryStore;
import kd.wtc.wtbs.formplugin.TestData;

/** The mobile date and time-type picker, the date range picker and the time range popup. */
class DatePickersTest {

    /**
     * Bill 9101, reopened before each test; each picker is shown on top of it.
     */
    private FormView trip;

    @BeforeEach
    void openTrip() {
        TestData.load("mobilepickers");
        BillShowParameter parameter = (BillShowParameter) FormView.newShowParameter("wtam_busitripbill");
        parameter.setPkId(9101L);
        trip = FormView.open(parameter);
    }

    /** Row 2 of the trip bill as the bill hands it on (with a trip type when given). */
    private String tripRow(Long tripType) {
        // Builds a new row of the entry's item type instead of reading one from the bill, so only
        // seq and trip type are set.
        DynamicObject row = new DynamicObject(((EntryProp) trip.getModel().getProperty("entryentity")).getDynamicCollectionItemPropertyType());
        row.set("seq", 2);
        // With a trip type id, that type record is loaded from the store and set on the row; with
        // null the field stays null.
        row.set("busitriptype", tripType == null ? null : MemoryStore.load("wtbd_busitriptype", tripType));
        return SerializationUtils.serializeToBase64(row);
    }

    private FormView open(String formId, Map<String, Object> params) {
        FormShowParameter parameter = FormView.newShowParameter(formId);
        parameter.setCustomParams(params);
        trip.showForm(parameter);
        // Showing the form from the bill makes it the bill's top view, which is returned.
        return trip.getTopView();
    }

    private static Object cache(FormView view, String key) {
        return view.getPageCache().get(key);
    }

    private static Object lastMessage(FormView view) {
        return view.getMessages().get(view.getMessages().size() - 1).get("text");
    }

    @Test
    void dateTypePickerStartsFromTheCallerAndTakesDatesAndTypes() {
        // The caller's methods and times are copied into the cache as the two time types and the
        // two times.
        FormView picker = open("wtbs_dateselcustomplugin", Map.of("startdate", "2026-12-05", "enddate", "2026-12-05", "startmethod", "3",
            "endmethod", "3", "startdatestr", "09:00", "enddatestr", "11:30", "APPLY_TIME_TYPE", List.of(2, 3)));
        assertEquals(List.of("3", "3", "09:00", "11:30"), List.of(cache(picker, "starttimetype"), cache(picker, "endtimetype"),
            cache(picker, "firsttime"), cache(picker, "secondtime")));
        // On a single day, both times are joined as 09:00-11:30 in labelap6, and labelap3 is
        // hidden.
        assertEquals("09:00-11:30", picker.getControlState("labelap6").get("text"));
        assertEquals(Boolean.FALSE, picker.getControlState("labelap3").get("visible"));
        // The calendar starts with the caller's start and end dates selected.
        assertEquals(List.of("2026-12-05", "2026-12-05"), ((Map<?, ?>) ((Map<?, ?>) picker.getControlState("customcalendar").get("data")).get("args")).get("dateList"));

        // Selecting a four-day range resets both types to "2" and puts the two inner days, joined
        // by ~, into middate.
        picker.customEvent("customcalendar", "select", "[\"2026-12-05\",\"2026-12-08\"]");
        assertEquals(List.of("2", "2", "2026-12-06~2026-12-07"), List.of(cache(picker, "starttimetype"), cache(picker, "endtimetype"),
            picker.getModel().getValue("middate")));

        // labelap621 opens the time-range popup with empty time data, type "1" and a one-minute
        // step.
        picker.getControl("labelap621").click();
        FormView timeRange = picker.getTopView();
        assertEquals(Map.of("cusParam_timeData", "[]", "cusParam_timeType", "\"1\"", "minuteStep", 1), timeRange.getControlState("customcontrolap").get("data"));
        // A single time sets the end type to "3" and becomes both the end time and the label text.
        timeRange.customEvent("customcontrolap", "timeRange_select", "[\"15:00\"]");
        assertEquals(List.of("3", "15:00", "15:00"), List.of(cache(picker, "endtimetype"), cache(picker, "secondtime"),
            picker.getControlState("labelap621").get("text")));

        // btnempty clears the start date, the start type and the calendar's arguments.
        picker.getControl("btnempty").click();
        assertNull(picker.getModel().getValue("startdate"));
        assertNull(cache(picker, "starttimetype"));
        assertEquals(List.of(), ((Map<?, ?>) picker.getControlState("customcalendar").get("data")).get("args"));
    }

    @Test
    void customTimeOnOneDayCanBeClearedOrCancelled() {
        // With no parameters, a one-day selection followed by labelap4 sets both types to "1".
        FormView picker = open("wtbs_dateselcustomplugin", Map.of());
        picker.customEvent("customcalendar", "select", "[\"2026-12-05\",\"2026-12-05\"]");
        picker.getControl("labelap4").click();
        assertEquals(List.of("1", "1"), List.of(cache(picker, "starttimetype"), cache(picker, "endtimetype")));

        picker.getControl("labelap6").click();
        // Two times from the popup set both cached times and the joined label.
        picker.getTopView().customEvent("customcontrolap", "timeRange_select", "[\"09:00\",\"10:00\"]");
        assertEquals(List.of("09:00", "10:00", "09:00-10:00"), List.of(cache(picker, "firsttime"), cache(picker, "secondtime"),
            picker.getControlState("labelap6").get("text")));
        picker.getControl("labelap6").click();
        // Closing the popup without selecting anything keeps the earlier time.
        picker.getTopView().close();
        assertEquals("09:00", cache(picker, "firsttime"));
        picker.getControl("labelap6").click();
        // Clearing puts the placeholder back in the label and drops the start type.
        picker.getTopView().customEvent("customcontrolap", "timeRange_clear", "");
        assertEquals("时分", picker.getControlState("labelap6").get("text"));
        assertNull(cache(picker, "starttimetype"));
    }

    @Test
    void tripConfirmChecksTheRowAgainstTheBillAndReturnsIt() {
        // A mutable map, because the entry row is replaced later with one that has a trip type.
        Map<String, Object> params = new HashMap<>(Map.of("pagetype", "busitrip", "attFileBo", 3001L, "entryentity", tripRow(null)));
        FormView picker = open("wtbs_dateselcustomplugin", params);
        // Confirm with nothing chosen asks for a complete date and time.
        picker.getControl("btndetermine").click();
        assertEquals("请选择完整的日期及时间。", lastMessage(picker));
        picker.customEvent("customcalendar", "select", "[\"2026-12-02\",\"2026-12-04\"]");
        picker.getControl("btndetermine").click();
        // This range overlaps the bill's row 1, against which the passed row (seq 2) is checked.
        assertEquals("与第1行出差时间重叠。", lastMessage(picker));
        picker.getControl("labelap4").click();
        // labelap4 and then labelap42 complete the range, so confirm closes the picker and returns
        // it with empty time strings.
        picker.getControl("labelap42").click();
        picker.getControl("btndetermine").click();
        assertTrue(picker.isClosed());
        assertEquals(Map.of("startdate", "2026-12-02", "enddate", "2026-12-04", "startmethod", "1", "endmethod", "1",
            "startdatestr", "", "enddatestr", ""), picker.getReturnData());

        FormView spanning = open("wtbs_dateselcustomplugin", params);
        // A range running far into the next year falls outside the file's valid period, while one
        // ending two days into the next year passes.
        spanning.customEvent("customcalendar", "select", "[\"2026-12-30\",\"2027-07-01\"]");
        spanning.getControl("btndetermine").click();
        assertEquals("出差日期不在考勤档案的有效期内。", lastMessage(spanning));
        spanning.customEvent("customcalendar", "select", "[\"2026-12-30\",\"2027-01-02\"]");
        spanning.getControl("btndetermine").click();
        assertTrue(spanning.isClosed());

        // With trip type 41 on the row, a two-day range without whole-day types is rejected and
        // the picker stays open.
        params.put("entryentity", tripRow(41L));
        FormView typed = open("wtbs_dateselcustomplugin", params);
        typed.customEvent("customcalendar", "select", "[\"2026-12-05\",\"2026-12-06\"]");
        typed.getControl("btndetermine").click();
        assertEquals("短途出差只能按全天申请。", lastMessage(typed));
        assertFalse(typed.isClosed());
    }

    @Test
    void rangePickerCopiesSelectionsAndReturnsACompleteRange() {
        Map<String, Object> params = Map.of("startdate", "2026-12-10", "enddate", "2026-12-12", "entryentity", tripRow(null));
        FormView picker = open("wtbs_dateconselectplugin", params);
        // The range picker copies the caller's dates into its model.
        assertEquals("2026-12-12", picker.getModel().getValue("enddate"));
        // One selected day sets the start and blanks the end, so confirm asks for a complete
        // range; an empty selection then blanks the start too.
        picker.customEvent("customcalendar", "select", "[\"2026-12-15\"]");
        assertEquals(List.of("2026-12-15", ""), List.of(picker.getModel().getValue("startdate"), picker.getModel().getValue("enddate")));
        picker.getControl("btndetermine").click();
        assertEquals("请选择完整的日期及时间。", lastMessage(picker));
        picker.customEvent("customcalendar", "select", "[]");
        assertEquals("", picker.getModel().getValue("startdate"));

        picker.customEvent("customcalendar", "select", "[\"2026-12-15\",\"2026-12-16\"]");
        picker.getControl("btndetermine").click();
        // A two-day selection returns both dates with method "2" on each end.
        assertEquals(Map.of("startdate", "2026-12-15", "enddate", "2026-12-16", "startmethod", "2", "endmethod", "2"), picker.getReturnData());
    }
}
