// Stand-in for the host platform's ClickListener: hears clicks on a control.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {

    /** The control (the event's source) was clicked. */
    void click(EventObject evt);
}
