// Stand-in for the host platform's ListColumnAp: the layout of a list column, with its tip.
package kd.bos.metadata.list;

import kd.bos.entity.Tips;
import kd.bos.list.ListColumn;
import kd.bos.metadata.form.ControlAp;

public class ListColumnAp extends ControlAp<ListColumn> {

    private String listFieldId;
    private Tips ctlTips;

    public String getListFieldId() {
        return listFieldId;
    }

    public void setListFieldId(String listFieldId) {
        this.listFieldId = listFieldId;
    }

    public Tips getCtlTips() {
        return ctlTips;
    }

    public void setCtlTips(Tips ctlTips) {
        this.ctlTips = ctlTips;
    }
}
