// Stand-in for the host platform's FieldAp: the layout of a field, with the tip designed for it.
package kd.bos.metadata.form.control;

import kd.bos.entity.Tips;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<Control> {

    private Tips ctlTips;

    public Tips getCtlTips() {
        return ctlTips;
    }

    public void setCtlTips(Tips ctlTips) {
        this.ctlTips = ctlTips;
    }
}
