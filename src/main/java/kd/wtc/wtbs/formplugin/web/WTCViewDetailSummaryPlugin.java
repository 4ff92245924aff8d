/*
 * Fills a summary form's name, creator and create date from the custom parameters it was opened
 * with, then shows one audit status label and one enable label chosen by the "status" and "enable"
 * codes; everything runs in beforeBindData, before the form binds its data.
 */
package kd.wtc.wtbs.formplugin.web;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public final class WTCViewDetailSummaryPlugin extends HRDataBaseEdit {

    @Override
    public void beforeBindData(EventObject e) {

        // All values come from the opener's custom parameters; nothing is read from the database
        // here.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String auditstatus = (String)formShowParameter.getCustomParam("status");
        String enable = (String)formShowParameter.getCustomParam("enable");

        this.getModel().setValue("name", formShowParameter.getCustomParam("name"));
        this.getModel().setValue("creator", formShowParameter.getCustomParam("creator"));
        this.getModel().setValue("createdate", formShowParameter.getCustomParam("createdate"));

        // The "status" and "enable" parameters must be present, because a switch on a null String
        // throws NullPointerException; each known code shows its own label and hides the other
        // two.
        switch (auditstatus) {
            case "A":
                this.getView().setVisible(Boolean.TRUE, new String[] {"lab_status_0"});
                this.getView().setVisible(Boolean.FALSE, new String[] {"lab_status_1", "lab_status_2"});
                break;
            case "B":
                this.getView().setVisible(Boolean.TRUE, new String[] {"lab_status_1"});
                this.getView().setVisible(Boolean.FALSE, new String[] {"lab_status_0", "lab_status_2"});
                break;
            case "C":
                this.getView().setVisible(Boolean.TRUE, new String[] {"lab_status_2"});
                this.getView().setVisible(Boolean.FALSE, new String[] {"lab_status_0", "lab_status_1"});
                break;
            default:
                // An unknown status code hides all three status labels, so the form shows no
                // status at all.
                this.getView().setVisible(Boolean.FALSE, new String[] {"lab_status_0", "lab_status_1", "lab_status_2"});
                break;
        }

        switch (enable) {
            case "1":
                this.getView().setVisible(Boolean.TRUE, new String[] {"lab_enable_1"});
                this.getView().setVisible(Boolean.FALSE, new String[] {"lab_enable_0"});
                this.getView().setVisible(Boolean.FALSE, new String[] {"lab_enable_2"});
                break;
            case "0":
                this.getView().setVisible(Boolean.FALSE, new String[] {"lab_enable_1"});
                this.getView().setVisible(Boolean.FALSE, new String[] {"lab_enable_2"});
                this.getView().setVisible(Boolean.TRUE, new String[] {"lab_enable_0"});
                break;
            case "10":
                this.getView().setVisible(Boolean.FALSE, new String[] {"lab_enable_1"});
                this.getView().setVisible(Boolean.TRUE, new String[] {"lab_enable_2"});
                this.getView().setVisible(Boolean.FALSE, new String[] {"lab_enable_0"});
                break;
            // Unlike the status switch, an unknown enable code leaves every enable label at its
            // designed visibility instead of hiding them all.
            default:
                break;
        }

    }
}
