// Stand-in for the host platform's listener that hands a mobile table its data handler.
package kd.bos.form.mcontrol.mobtable.events;

public interface MobTablePackageDataHandlerListener {

    void packageData(MobTablePackageDataHandlerEvent event);
}
