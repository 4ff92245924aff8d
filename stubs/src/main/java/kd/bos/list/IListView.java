// Stand-in for the host platform's IListView: a view that lists the records of a bill form.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    String getBillFormId();

    ListSelectedRowCollection getSelectedRows();

    /** The row last opened or clicked. */
    ListSelectedRow getCurrentSelectedRowInfo();

    /** Lists the records again. */
    void refresh();
}
