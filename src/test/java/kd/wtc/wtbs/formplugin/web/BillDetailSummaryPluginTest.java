/*
 * Tests the summary card that a bill shows as a child form. The helper opens a bill form, shows
 * the card from it with one custom "showMap" parameter and returns the top view, so each assertion
 * reads the card's own model and control states. The tests check that the map's values land in the
 * card fields. They also check that the apply-type label and the QR code follow the self-apply
 * flag, the applytype value and which bill form hosts the card.
 */
package kd.wtc.wtbs.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.FormView;

class BillDetailSummaryPluginTest {

    /** Opens the card from a bill of that form with the show map. */
    private static FormView card(String billFormId, Map<String, Object> showMap) {
        // The bill has to be open first because the card is shown from it, and getTopView then
        // returns the card as the form shown last.
        FormView bill = FormView.open(FormView.newShowParameter(billFormId));
        FormShowParameter parameter = FormView.newShowParameter("wtbs_billdetailsummaryplugin");
        // The card takes all of its values from this single custom parameter, so each test only
        // has to vary the map.
        parameter.setCustomParam("showMap", showMap);
        bill.showForm(parameter);
        return bill.getTopView();
    }

    private static Map<String, Object> showMap(boolean selfApply, String applyType) {
        // Map.of rejects null values, so applytype is put afterwards into a mutable HashMap copy;
        // this is what lets a test pass null for it.
        Map<String, Object> showMap = new HashMap<>(Map.of("billstatus", "B", "billno", "TP-001", "isselfapply", selfApply,
            "name", "出差单", "creator", "Zhang San", "createdate", "2026-12-01 10:00", "showQrcode", true));
        showMap.put("applytype", applyType);
        return showMap;
    }

    @Test
    void fillsTheCardOfABatchAppliedTripBillWithItsQrCode() {
        // Not self-applied, applytype "2" and hosted by wtam_busitripbill: the card is expected to
        // show the batch label and a visible QR code.
        FormView card = card("wtam_busitripbill", showMap(false, "2"));

        assertEquals("出差单", card.getModel().getValue("name"));
        assertEquals("Zhang San", card.getModel().getValue("creator"));
        assertEquals("2026-12-01 10:00", card.getModel().getValue("createdate"));
        assertEquals("B", card.getModel().getValue("billstatus"));
        assertEquals("TP-001", card.getModel().getValue("billno"));
        assertEquals(Boolean.TRUE, card.getControlState("creator").get("visible"));
        assertEquals("批量申请", card.getControlState("applytype").get("text"));
        assertEquals(Boolean.TRUE, card.getControlState("qrcode").get("visible"));
    }

    @Test
    void applyLabelAndQrCodeFollowHowAndWhereTheBillWasApplied() {
        // With applytype null and no self-apply flag, the label falls back to the on-behalf text.
        FormView onBehalf = card("wtam_busitripbill", showMap(false, null));
        assertEquals("代申请", onBehalf.getControlState("applytype").get("text"));

        // A self-applied bill hosted by wtabm_batchvaapply hides the label, leaves its text unset
        // and hides the QR code, even though showQrcode is true in the map.
        FormView self = card("wtabm_batchvaapply", showMap(true, "2"));
        assertEquals(Boolean.FALSE, self.getControlState("applytype").get("visible"));
        assertEquals(null, self.getControlState("applytype").get("text"));
        assertEquals(Boolean.FALSE, self.getControlState("qrcode").get("visible"));
    }
}
