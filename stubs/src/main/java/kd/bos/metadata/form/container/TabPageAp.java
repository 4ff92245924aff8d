// Stand-in for the host platform's TabPageAp: the layout metadata of a tab page.
package kd.bos.metadata.form.container;

import java.util.Map;

import kd.bos.form.container.TabPage;

public class TabPageAp extends ContainerAp<TabPage> {

    private String customeStyles;

    public void setCustomeStyles(String customeStyles) {
        this.customeStyles = customeStyles;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        if (customeStyles != null) {
            control.put("customeStyles", customeStyles);
        }
        return control;
    }
}
