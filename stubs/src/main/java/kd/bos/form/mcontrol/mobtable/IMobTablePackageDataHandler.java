// Stand-in for the host platform's IMobTablePackageDataHandler: builds the rows a mobile table sends to the client.
package kd.bos.form.mcontrol.mobtable;

import java.util.Map;

import kd.bos.form.mcontrol.mobtable.events.MobTableHandleResult;
import kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerArgs;

public interface IMobTablePackageDataHandler {

    MobTableHandleResult handleData(MobTablePackageDataHandlerArgs args);

    Map<String, Object> getFmtInfo(MobTablePackageDataHandlerArgs args);
}
