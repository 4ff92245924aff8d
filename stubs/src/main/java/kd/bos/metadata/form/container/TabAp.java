// Stand-in for the host platform's TabAp: the layout metadata of a tab.
package kd.bos.metadata.form.container;

import java.util.Map;

import kd.bos.form.container.Tab;

public class TabAp extends ContainerAp<Tab> {

    private String defaultActivePage;
    private int tabStyle;

    public void setDefaultActivePage(String defaultActivePage) {
        this.defaultActivePage = defaultActivePage;
    }

    public void setTabStyle(int tabStyle) {
        this.tabStyle = tabStyle;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("tabStyle", tabStyle);
        control.put("defaultActivePage", defaultActivePage);
        return control;
    }
}
