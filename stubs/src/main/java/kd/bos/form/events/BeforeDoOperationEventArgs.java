// Stand-in for the host platform's BeforeDoOperationEventArgs: raised before an operation runs; its source is the operation.
package kd.bos.form.events;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class BeforeDoOperationEventArgs extends CancelEventArgs {

    private static final long serialVersionUID = 1L;

    private final transient ListSelectedRowCollection listSelectedData;

    public BeforeDoOperationEventArgs(Object operate, ListSelectedRowCollection listSelectedData) {
        super(operate);
        this.listSelectedData = listSelectedData;
    }

    private String cancelMessage;

    public String getCancelMessage() {
        return cancelMessage;
    }

    /** The message the user sees when the operation is cancelled. */
    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }

    /** The list rows the operation runs on (empty outside a list). */
    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }
}
