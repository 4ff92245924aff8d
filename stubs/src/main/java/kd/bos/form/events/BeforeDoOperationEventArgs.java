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

    /** The list rows the operation runs on (empty outside a list). */
    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }
}
