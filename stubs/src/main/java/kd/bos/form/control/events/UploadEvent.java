// Stand-in for the host platform's UploadEvent: attachments were uploaded to or removed from a panel.
package kd.bos.form.control.events;

import java.util.EventObject;

public class UploadEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient Object[] urls;

    public UploadEvent(Object source, Object[] urls) {
        super(source);
        this.urls = urls;
    }

    /** The attachments (uid, name, url). */
    public Object[] getUrls() {
        return urls;
    }
}
