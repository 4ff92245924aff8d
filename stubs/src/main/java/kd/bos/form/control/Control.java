// Stand-in for the host platform's Control: a control of a view; what it is told is kept in the view's control state.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.mvc.FormView;

public class Control {

    private String key;
    private IFormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /** Stand-in runtime: the client clicked the control; its click listeners hear it. */
    public void click() {
        EventObject event = new EventObject(this);
        new ArrayList<>(clickListeners).forEach(listener -> listener.click(event));
    }

    /** Stand-in runtime: the view has bound its data; a control that packages data for the client does it now. */
    public void afterBind() {
    }

    /** Stand-in runtime: what this control has been told, as the client would see it. */
    protected Map<String, Object> state() {
        return ((FormView) view).getControlState(key);
    }
}
