// Stand-in for the host platform's FormOperate: the operation passed as source of the operation events.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;

public class FormOperate extends AbstractOperate {

    private final OperateOption option = new OperateOption();
    private String entityId;

    public FormOperate(String operateKey, IFormView view) {
        super(operateKey, view);
        this.entityId = view.getEntityId();
    }

    /** The entity the operation runs on: the view's until set; null when set to none. */
    public String getEntityId() {
        return entityId;
    }

    /** Runs the operation as that entity's (form's) operation. */
    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    /** The operation's name as shown to the user (its key here, since no operation metadata ships). */
    public LocaleString getOperateName() {
        return new LocaleString(getOperateKey());
    }

    /** The variables the operation runs with. */
    public OperateOption getOption() {
        return option;
    }
}
