// Stand-in for the host platform's ListGridView: the grid of a list, one column per header field of the bill form.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.control.Control;

public class ListGridView extends Control {

    private List<Control> items;

    /** The columns. */
    public List<Control> getItems() {
        if (items == null) {
            items = new ArrayList<>();
            for (IDataEntityProperty field : EntityMetadataCache.getDataEntityType(((IListView) getView()).getBillFormId()).getProperties()) {
                if (!(field instanceof EntryProp)) {
                    ListColumn column = new ListColumn();
                    column.setKey(field.getName());
                    column.setView(getView());
                    items.add(column);
                }
            }
        }
        return items;
    }
}
