// Stand-in for the host platform's event in which a plug-in gives a mobile table its data handler.
package kd.bos.form.mcontrol.mobtable.events;

import java.util.EventObject;

import kd.bos.form.mcontrol.mobtable.IMobTablePackageDataHandler;

public class MobTablePackageDataHandlerEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private transient IMobTablePackageDataHandler handler;

    public MobTablePackageDataHandlerEvent(Object source) {
        super(source);
    }

    public void setMobTablePackageDataHandler(IMobTablePackageDataHandler handler) {
        this.handler = handler;
    }

    public IMobTablePackageDataHandler getMobTablePackageDataHandler() {
        return handler;
    }
}
