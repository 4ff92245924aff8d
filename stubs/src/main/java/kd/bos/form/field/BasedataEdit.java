// Stand-in for the host platform's BasedataEdit: the control of a basedata (reference) field; clicking it opens its lookup list.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;

public class BasedataEdit extends FieldEdit {

    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    /** Opens the lookup list of the referenced entity, with the filters the listeners add; unless one cancels. */
    @Override
    public void click() {
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this, getProperty());
        beforeF7SelectListeners.forEach(listener -> listener.beforeF7Select(event));
        if (event.isCancel()) {
            return;
        }
        ListShowParameter parameter = ShowFormHelper.createShowListForm(((BasedataProp) getProperty()).getBaseEntityId(), false);
        parameter.setListFilterParameter(new ListFilterParameter(event.getCustomQFilters(), null));
        parameter.setCloseCallBack(new CloseCallBack(BasedataEdit.class.getName(), getKey()));
        getView().showForm(parameter);
    }

    /** Stand-in runtime: the lookup closed; its first returned row becomes the field's value. */
    public void lookupClosed(Object returnData) {
        if (returnData instanceof ListSelectedRowCollection && !((ListSelectedRowCollection) returnData).isEmpty()) {
            getView().getModel().setValue(getKey(), ((ListSelectedRowCollection) returnData).get(0).getPrimaryKeyValue());
        }
    }
}
