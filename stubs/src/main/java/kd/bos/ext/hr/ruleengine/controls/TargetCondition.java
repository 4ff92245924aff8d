// Stand-in for the host platform's TargetCondition: the rule-condition control; keeps the date and page state it is given.
package kd.bos.ext.hr.ruleengine.controls;

import kd.bos.form.control.Control;
import kd.bos.mvc.FormConfig;

public class TargetCondition extends Control {

    /** The date (yyyy-MM-dd) the conditions are evaluated on. */
    public void setDate(String date) {
        state().put("date", date);
    }

    /** The statuses (new, edit, view, submit, audit, comma separated) in which the control is locked: its "locks" in the form metadata. */
    public String getLock() {
        return FormConfig.get(getView().getFormShowParameter().getFormId()).getJSONObject("locks").getString(getKey());
    }

    /** "view" or "edit". */
    public void setPageState(String pageState) {
        state().put("pageState", pageState);
    }
}
