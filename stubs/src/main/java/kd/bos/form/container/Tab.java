// Stand-in for the host platform's Tab: keeps its current page; selecting a page makes the client raise the tab select event.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Container {

    private final List<TabSelectListener> listeners = new ArrayList<>();

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    public String getCurrentTab() {
        return (String) state().get("currentTab");
    }

    /** Makes the page current without raising the select event. */
    public void activeTab(String pageKey) {
        state().put("currentTab", pageKey);
    }

    /** The page is selected, by the client or by the server; the select listeners hear it. */
    public void selectTab(String pageKey) {
        activeTab(pageKey);
        TabSelectEvent event = new TabSelectEvent(this, pageKey);
        new ArrayList<>(listeners).forEach(listener -> listener.tabSelected(event));
    }
}
