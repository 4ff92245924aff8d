// Stand-in for the host platform's AttachmentPanel: the attachment panel; keeps the tips it is given.
package kd.bos.form.control;

import kd.bos.entity.Tips;
import kd.bos.form.TipsSupport;

public class AttachmentPanel extends Control implements TipsSupport {

    @Override
    public void addTips(Tips tips) {
        state().put("tips", tips);
    }
}
