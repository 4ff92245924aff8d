// Stand-in for the host platform's IBillView: the view of a bill, with its bill status.
package kd.bos.bill;

import kd.bos.form.IFormView;

public interface IBillView extends IFormView {

    void setBillStatus(BillOperationStatus billStatus);
}
