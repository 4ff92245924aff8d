// Stand-in for the host platform's FilterContainerAp: the layout of a list's filter panel, with its tip.
package kd.bos.metadata.filter;

import kd.bos.entity.Tips;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class FilterContainerAp extends ControlAp<Control> {

    private Tips ctlTips;

    public Tips getCtlTips() {
        return ctlTips;
    }

    public void setCtlTips(Tips ctlTips) {
        this.ctlTips = ctlTips;
    }
}
