// Stand-in for the host platform's FormOperate: the operation passed as source of the operation events.
package kd.bos.form.operate;

import kd.bos.form.IFormView;

public class FormOperate extends AbstractOperate {

    public FormOperate(String operateKey, IFormView view) {
        super(operateKey, view);
    }
}
