/*
 * Checks the common list of attendance bills over an in-memory store. Opening an existing row
 * shows its form in view status, with a caption made of a fixed prefix and the row's name. The new
 * toolbar item opens an empty form in add-new status with its own caption.
 */
package kd.wtc.wtbs.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.MemoryStore;

class WTCBaseCommonListTest {

    @Test
    void existingRowsOpenInViewWithTheirNameAndNewBillsWithTheAddCaption() {
        // The store is cleared first so that rows left by other tests cannot change what id 600
        // resolves to.
        MemoryStore.clear();
        MemoryStore.load(Map.of("wtbs_wtcbasecommonlist", List.of(Map.of("id", 600L, "name", "Leave 600"))));
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtbs_wtcbasecommonlist");
        ListView list = (ListView) FormView.open(parameter);

        list.openRow(600L);
        FormShowParameter opened = list.getTopView().getFormShowParameter();
        assertEquals(OperationStatus.VIEW, opened.getStatus());
        assertEquals("查看考勤单据 - Leave 600", opened.getCaption());
        // The row's form is closed so that the top view after the next click is the add-new form
        // and not the view form.
        list.getTopView().close();

        list.clickItem("tblnew", "new");
        assertEquals(OperationStatus.ADDNEW, list.getTopView().getFormShowParameter().getStatus());
        assertEquals("新增考勤单据", list.getTopView().getFormShowParameter().getCaption());
    }
}
