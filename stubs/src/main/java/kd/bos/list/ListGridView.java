// Stand-in for the host platform's ListGridView: the grid of a list, with the columns the list shows.
package kd.bos.list;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListView;

public class ListGridView extends Control {

    /** The columns. */
    public List<Control> getItems() {
        return ((ListView) getView()).getListColumns().stream().map(Control.class::cast).collect(Collectors.toList());
    }
}
