package kd.wtc.wtbs.formplugin.web;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/** Test plug-in: records the close callbacks it hears and checks the person before saving, as a bill plug-in would. */
public class RecordingParentPlugin extends AbstractFormPlugin {

    final List<ClosedCallBackEvent> closed = new ArrayList<>();
    final List<Boolean> verified = new ArrayList<>();

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        closed.add(e);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        verified.add(WTCBaseBillCommon.verifyAttFileExist(args, getView()));
    }
}
