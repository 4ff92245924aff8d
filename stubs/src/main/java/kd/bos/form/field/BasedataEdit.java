// Stand-in for the host platform's BasedataEdit: the control of a basedata (reference) field; clicking it opens its lookup list.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.form.field.events.BeforeF7ViewDetailListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;

public class BasedataEdit extends FieldEdit {

    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();
    private final List<BeforeF7ViewDetailListener> beforeF7ViewDetailListeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    public void addBeforeF7ViewDetailListener(BeforeF7ViewDetailListener listener) {
        beforeF7ViewDetailListeners.add(listener);
    }

    /** Stand-in runtime: the client asks for the detail of the field's record in a row; unless a listener cancels, the record opens in view status. */
    public void viewDetail(int row) {
        DynamicObject record = (DynamicObject) getView().getModel().getValue(getKey(), row);
        BeforeF7ViewDetailEvent event = new BeforeF7ViewDetailEvent(this, record == null ? null : record.getPkValue());
        beforeF7ViewDetailListeners.forEach(listener -> listener.beforeF7ViewDetail(event));
        if (!event.isCancel()) {
            BaseShowParameter parameter = new BaseShowParameter();
            parameter.setFormId(((BasedataProp) getProperty()).getBaseEntityId());
            parameter.setPkId(event.getPkId());
            parameter.setStatus(OperationStatus.VIEW);
            getView().showForm(parameter);
        }
    }

    /** Opens the lookup list of the referenced entity, with the filters the listeners add; unless one cancels. */
    @Override
    public void click() {
        ListShowParameter parameter = ShowFormHelper.createShowListForm(((BasedataProp) getProperty()).getBaseEntityId(), false);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this, getProperty(), parameter);
        beforeF7SelectListeners.forEach(listener -> listener.beforeF7Select(event));
        if (event.isCancel()) {
            return;
        }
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
