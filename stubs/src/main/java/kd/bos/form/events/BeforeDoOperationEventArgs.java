// Stand-in for the host platform's BeforeDoOperationEventArgs: raised before an operation runs; its source is the operation.
package kd.bos.form.events;

public class BeforeDoOperationEventArgs extends CancelEventArgs {

    private static final long serialVersionUID = 1L;

    public BeforeDoOperationEventArgs(Object operate) {
        super(operate);
    }
}
