// Stand-in for the host platform's TabSelectListener: hears the selection of tab pages.
package kd.bos.form.control.events;

public interface TabSelectListener {

    void tabSelected(TabSelectEvent evt);
}
