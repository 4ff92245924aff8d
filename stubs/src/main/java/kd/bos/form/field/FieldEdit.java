// Stand-in for the host platform's FieldEdit: the control of a field.
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.Tips;
import kd.bos.form.TipsSupport;
import kd.bos.form.control.Control;

public class FieldEdit extends Control implements TipsSupport {

    @Override
    public void addTips(Tips tips) {
        state().put("tips", tips);
    }

    /** The field the control edits. */
    public IDataEntityProperty getProperty() {
        return getView().getModel().getProperty(getKey());
    }
}
