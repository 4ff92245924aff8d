// Stand-in for the host platform's BillView: the view of a bill or base data form.
package kd.bos.mvc.bill;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.FormConfig;
import kd.bos.mvc.FormView;

public class BillView extends FormView {

    public BillView(FormShowParameter showParameter, FormConfig config, FormView parent) {
        super(showParameter, config, parent);
    }
}
