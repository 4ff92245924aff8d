// Stand-in for the host platform's MobTableHandleResult: the rows a handler built.
package kd.bos.form.mcontrol.mobtable.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.mcontrol.mobtable.MobTableRowData;

public class MobTableHandleResult {

    private List<MobTableRowData> rows = new ArrayList<>();

    public void setMobTableRowDataList(List<MobTableRowData> rows) {
        this.rows = rows;
    }

    public List<MobTableRowData> getMobTableRowDataList() {
        return rows;
    }
}
