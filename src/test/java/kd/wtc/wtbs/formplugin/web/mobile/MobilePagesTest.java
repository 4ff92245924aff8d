/*
 * Tests three mobile pages against one business-trip bill: the submit feedback page, the person
 * picker and the common bill edit page. Before each test, openBill loads the mobilebill data and
 * opens bill 9101. The open helper shows the feedback and picker pages as children of that bill.
 * Their clicks and closes can then be checked through the bill's shown forms and top view. The
 * names helper reads picker rows back out of the JSON the page pushes into its custom control.
 */
package kd.wtc.wtbs.formplugin.web.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.FormView;
import kd.wtc.wtbs.formplugin.TestData;

/** The submit feedback page, the person picker and the mobile bill edit. */
class MobilePagesTest {

    /**
     * Opened fresh before each test and used as the parent of every page shown through open, so
     * its shown-form list and top view record what those pages did.
     */
    private FormView bill;

    @BeforeEach
    void openBill() {
        // The data must be loaded before FormView.open, because the bill opened next is read by pk
        // 9101.
        TestData.load("mobilebill");
        BillShowParameter parameter = (BillShowParameter) FormView.newShowParameter("wtam_busitripbill");
        parameter.setPkId(9101L);
        bill = FormView.open(parameter);
    }

    /**
     * Shows formId over bill and returns bill's new top view, which is the page just shown;
     * closing it brings bill back on top.
     */
    private FormView open(String formId, Map<String, Object> params) {
        FormShowParameter parameter = FormView.newShowParameter(formId);
        parameter.setCustomParams(params);
        bill.showForm(parameter);
        return bill.getTopView();
    }

    private static List<Object> names(FormView picker) {
        // The picker keeps its rows as a JSON string under cusParam_searchData in the control's
        // data map. Each row's name is taken in order, so a page with no rows gives an empty list.
        String rows = (String) ((Map<?, ?>) picker.getControlState("customcontrolap").get("data")).get("cusParam_searchData");
        return List.of(JSON.parseArray(rows).stream().map(row -> JSON.parseObject(row.toString()).get("name")).toArray());
    }

    @Test
    void feedbackNamesTheBillAndLinksToItsDetailItsListAndHome() {
        // billpkid is passed as a string, and billformid names the detail form the feedback links
        // open.
        Map<String, Object> params = Map.of("name", "出差单", "billformid", "wtam_busitripselfdetail", "billpkid", "9101");
        FormView feedback = open("wtbs_mobilesubmitfeedbackplugin", params);
        assertEquals(List.of("你的出差单已提交", "查看我的单据详情", "查看列表"), List.of(feedback.getControlState("labelsubmittip").get("text"),
            feedback.getControlState("toapply").get("text"), feedback.getControlState("returnlist").get("text")));
        // toapply opens that detail form in view status on top of the feedback page; it is closed
        // so the next click acts on the feedback page again.
        feedback.getControl("toapply").click();
        assertEquals(List.of("wtam_busitripselfdetail", OperationStatus.VIEW), List.of(feedback.getTopView().getFormShowParameter().getFormId(),
            feedback.getTopView().getFormShowParameter().getStatus()));
        feedback.getTopView().close();

        // returnlist closes the feedback page and shows a form carrying billFormId from bill. It
        // sits at index 1 because the feedback page itself was shown first, at index 0.
        feedback.getControl("returnlist").click();
        assertTrue(feedback.isClosed());
        assertEquals("wtam_busitripselfdetail", bill.getShownForms().get(1).get("billFormId"));
        bill.getTopView().close();

        // A second feedback page is needed because the first is now closed; the home button closes
        // it and leaves bill as its own top view.
        FormView again = open("wtbs_mobilesubmitfeedbackplugin", params);
        again.getControl("buttontohome").click();
        assertTrue(again.isClosed());
        assertEquals(bill, bill.getTopView());
    }

    @Test
    void personPickerPagesPermittedFilesSearchesAndReturnsTheChoice() {
        // Applytype picks the starting list: 0 shows Li Si and 1 shows Zhao Qi.
        assertEquals(List.of("Li Si"), names(open("wtbs_mobilepersonplugin", Map.of("applytype", "0"))));

        FormView picker = open("wtbs_mobilepersonplugin", Map.of("applytype", "1"));
        assertEquals(List.of("Zhao Qi"), names(picker));
        // searchType 0 without content swaps the list to Li Si, while searchType 1 with content Li
        // finds nothing for this user.
        picker.customEvent("customcontrolap", "employee_search", "{\"searchType\":\"0\"}");
        assertEquals(List.of("Li Si"), names(picker));
        picker.customEvent("customcontrolap", "employee_search", "{\"searchType\":\"1\",\"searchContent\":\"Li\",\"pageSize\":20}");
        assertEquals(List.of(), names(picker));
        // The chosen personId, boid and id come back as the employee, attfile and id keys of the
        // return data.
        picker.customEvent("customcontrolap", "employee_select", "{\"personId\":\"2005\",\"boid\":\"3003\",\"id\":\"3301\"}");
        assertEquals(Map.of("employee", "2005", "attfile", "3003", "id", "3301"), picker.getReturnData());

        // employee_close with an empty payload closes the picker and sets no return data.
        FormView closing = open("wtbs_mobilepersonplugin", Map.of("applytype", "1"));
        closing.customEvent("customcontrolap", "employee_close", "");
        assertTrue(closing.isClosed());
        assertNull(closing.getReturnData());

        // Once the current user is switched to 1009, opening the picker raises KDBizException, so
        // what it allows depends on the request user.
        RequestContext.get().setCurrUserId(1009L);
        assertThrows(KDBizException.class, () -> open("wtbs_mobilepersonplugin", Map.of("applytype", "0")));
    }

    @Test
    void choosingAFileOnAnOwnEditableBillFillsItsOrg() {
        // Opened on its own rather than over bill, in the default status; choosing file 3002 fills
        // org 100001.
        FormView edit = FormView.open(FormView.newShowParameter("wtbs_mobbilleditcommonplugin"));
        edit.getModel().setValue("attfile", 3002L);
        assertEquals(100001L, edit.getModel().getDataEntity().getLong("org"));

        // With applytyperadio set to true, file 3001 also resolves to org 100001.
        edit.getModel().setValue("applytyperadio", true);
        edit.getModel().setValue("attfile", 3001L);
        assertEquals(100001L, edit.getModel().getDataEntity().getLong("org"));

        // In view status, setting attfile does not touch org, so org stays null.
        FormShowParameter viewing = FormView.newShowParameter("wtbs_mobbilleditcommonplugin");
        viewing.setStatus(OperationStatus.VIEW);
        FormView view = FormView.open(viewing);
        view.getModel().setValue("attfile", 3002L);
        assertNull(view.getModel().getValue("org"));
    }
}
