// Stand-in for the host platform's BeforeF7ViewDetailEvent: the detail of a basedata field's record is about to open.
package kd.bos.form.field.events;

import kd.bos.form.events.CancelEventArgs;

public class BeforeF7ViewDetailEvent extends CancelEventArgs {

    private static final long serialVersionUID = 1L;

    private final transient Object pkId;

    public BeforeF7ViewDetailEvent(Object source, Object pkId) {
        super(source);
        this.pkId = pkId;
    }

    /** The primary key of the record whose detail opens. */
    public Object getPkId() {
        return pkId;
    }
}
