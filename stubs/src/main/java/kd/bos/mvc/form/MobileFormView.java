// Stand-in for the host platform's mobile form view.
package kd.bos.mvc.form;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.FormConfig;
import kd.bos.mvc.FormView;

public class MobileFormView extends FormView {

    public MobileFormView(FormShowParameter showParameter, FormConfig config, FormView parent) {
        super(showParameter, config, parent);
    }
}
