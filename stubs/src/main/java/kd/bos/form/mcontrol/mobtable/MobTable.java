// Stand-in for the host platform's MobTable: a mobile table whose rows a registered handler builds when the view binds.
package kd.bos.form.mcontrol.mobtable;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;
import kd.bos.form.mcontrol.mobtable.events.MobTableHandleResult;
import kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerArgs;
import kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerEvent;
import kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerListener;

public class MobTable extends Control {

    private final List<MobTablePackageDataHandlerListener> listeners = new ArrayList<>();

    public void addMobTablePackageDataHandlerListener(MobTablePackageDataHandlerListener listener) {
        listeners.add(listener);
    }

    /** Packages the rows: the columns are the form's header fields; each listener's handler builds rows. */
    @Override
    public void afterBind() {
        List<String> columns = getView().getModel().getDataEntityType().getProperties().stream()
            .map(IDataEntityProperty::getName).filter(name -> !"id".equals(name)).collect(Collectors.toList());
        for (MobTablePackageDataHandlerListener listener : listeners) {
            MobTablePackageDataHandlerEvent event = new MobTablePackageDataHandlerEvent(this);
            listener.packageData(event);
            MobTableHandleResult result = event.getMobTablePackageDataHandler().handleData(new MobTablePackageDataHandlerArgs(columns));
            state().put("rows", result.getMobTableRowDataList().stream().map(MobTableRowData::getValues).collect(Collectors.toList()));
        }
    }
}
