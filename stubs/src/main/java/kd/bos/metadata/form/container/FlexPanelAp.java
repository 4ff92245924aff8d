// Stand-in for the host platform's FlexPanelAp: the layout metadata of a flex panel.
package kd.bos.metadata.form.container;

import java.util.Map;

import kd.bos.form.container.Container;

public class FlexPanelAp extends ContainerAp<Container> {

    private int grow;
    private String direction;

    public void setGrow(int grow) {
        this.grow = grow;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("grow", grow);
        control.put("direction", direction);
        return control;
    }
}
