// Stand-in for the host platform's BeforeF7SelectEvent: a basedata field's lookup is about to open; listeners may add filters.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.events.CancelEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent extends CancelEventArgs {

    private static final long serialVersionUID = 1L;

    private final transient IDataEntityProperty property;
    private final transient ListShowParameter formShowParameter;
    private transient List<QFilter> customQFilters = new ArrayList<>();

    public BeforeF7SelectEvent(Object source, IDataEntityProperty property, ListShowParameter formShowParameter) {
        super(source);
        this.property = property;
        this.formShowParameter = formShowParameter;
    }

    /** The lookup list about to open. */
    public ListShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    /** Replaces the filters added so far. */
    public void setCustomQFilters(List<QFilter> customQFilters) {
        this.customQFilters = customQFilters;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    /** Restricts the records the lookup lists. */
    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }
}
