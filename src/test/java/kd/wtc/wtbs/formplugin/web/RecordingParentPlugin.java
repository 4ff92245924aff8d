package kd.wtc.wtbs.formplugin.web;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;

/**
 * Test plug-in of a bill, as a bill plug-in would use the shared helpers: records the close
 * callbacks it hears and hands them to the entry lookup, and checks the person before saving.
 */
public class RecordingParentPlugin extends AbstractFormPlugin {

    final List<ClosedCallBackEvent> closed = new ArrayList<>();
    final List<Boolean> verified = new ArrayList<>();

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        closed.add(e);
        WTCFormUtils.addEntryClosedCallBack(getView(), "attitem", e);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        verified.add(WTCBaseBillCommon.verifyAttFileExist(args, getView()));
    }
}
