// Stand-in for the host platform's ListColumn: one field column of a list grid.
package kd.bos.list;

import kd.bos.entity.Tips;
import kd.bos.form.control.Control;

public class ListColumn extends Control implements IListColumn {

    /** The field the column shows. */
    public String getListFieldKey() {
        return getKey();
    }

    public void setCtlTips(Tips tips) {
        state().put("tips", tips);
    }
}
