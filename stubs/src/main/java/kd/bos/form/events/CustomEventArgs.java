// Stand-in for the host platform's CustomEventArgs: an event a custom control raised on the client.
package kd.bos.form.events;

import java.util.EventObject;

public class CustomEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String key;
    private final String eventName;
    private final String eventArgs;

    public CustomEventArgs(Object source, String key, String eventName, String eventArgs) {
        super(source);
        this.key = key;
        this.eventName = eventName;
        this.eventArgs = eventArgs;
    }

    /** The key of the control that raised the event. */
    public String getKey() {
        return key;
    }

    public String getEventName() {
        return eventName;
    }

    /** The event's arguments as the control sent them (JSON text). */
    public String getEventArgs() {
        return eventArgs;
    }
}
