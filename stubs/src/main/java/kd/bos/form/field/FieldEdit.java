// Stand-in for the host platform's FieldEdit: the control of a field.
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    /** The field the control edits. */
    public IDataEntityProperty getProperty() {
        return getView().getModel().getProperty(getKey());
    }
}
