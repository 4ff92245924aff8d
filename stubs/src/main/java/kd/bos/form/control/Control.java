// Stand-in for the host platform's Control: a control of a view; what it is told is kept in the view's control state.
package kd.bos.form.control;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.mvc.FormView;

public class Control {

    private String key;
    private IFormView view;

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

    /** Stand-in runtime: what this control has been told, as the client would see it. */
    protected Map<String, Object> state() {
        return ((FormView) view).getControlState(key);
    }
}
