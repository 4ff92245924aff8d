// Stand-in for the host platform's ProgressBar: runs between start and stop; while it runs, the client's ticks reach its listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.threads.ThreadPools;

public class ProgressBar extends Control {

    private final List<ProgresssListener> listeners = new ArrayList<>();

    public void addProgressListener(ProgresssListener listener) {
        listeners.add(listener);
    }

    public void start() {
        state().put("running", Boolean.TRUE);
    }

    public void stop() {
        state().put("running", Boolean.FALSE);
    }

    /** Stand-in runtime: the client's next tick, once the background work started so far has run; only a running bar ticks. */
    public void tick() {
        ThreadPools.awaitIdle();
        if (Boolean.TRUE.equals(state().get("running"))) {
            ProgressEvent event = new ProgressEvent(this);
            new ArrayList<>(listeners).forEach(listener -> listener.onProgress(event));
        }
    }
}
