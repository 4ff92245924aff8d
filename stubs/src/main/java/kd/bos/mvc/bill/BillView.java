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
        billStatus = showParameter instanceof BillShowParameter ? ((BillShowParameter) showParameter).getBillStatus() : null;
    }

    @Override
    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }

    @Override
    public Map<String, Object> snapshot() {
        Map<String, Object> snapshot = super.snapshot();
        snapshot.put("billStatus", plain(billStatus));
        return snapshot;
    }
}
