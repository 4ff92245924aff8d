// Stand-in for the host platform's BillView: the view of a bill or base data form, with its bill status.
package kd.bos.mvc.bill;

import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.FormConfig;
import kd.bos.mvc.FormView;

public class BillView extends FormView implements IBillView {

    private BillOperationStatus billStatus;

    public BillView(FormShowParameter showParameter, FormConfig config, FormView parent) {
        super(showParameter, config, parent);
    }

    @Override
    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }

    @Override
    public Map<String, Object> snapshot() {
        Map<String, Object> snapshot = super.snapshot();
        // until the view is told its bill status, it is the show parameter's as preOpenForm left it
        snapshot.put("billStatus", plain(billStatus != null || !(showParameter instanceof BillShowParameter) ? billStatus
            : ((BillShowParameter) showParameter).getBillStatus()));
        return snapshot;
    }
}
