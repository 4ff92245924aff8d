// Stand-in for the host platform's AdvContainer: an advanced container panel; its tips go through a metadata update.
package kd.bos.form.container;

import kd.bos.entity.Tips;
import kd.bos.form.TipsSupport;
import kd.bos.form.control.Control;

public class AdvContainer extends Control implements TipsSupport {

    @Override
    public void addTips(Tips tips) {
        state().put("tips", tips);
    }
}
