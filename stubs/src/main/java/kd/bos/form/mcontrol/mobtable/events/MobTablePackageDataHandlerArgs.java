// Stand-in for the host platform's MobTablePackageDataHandlerArgs: the columns of the mobile table being packaged.
package kd.bos.form.mcontrol.mobtable.events;

import java.util.List;

public class MobTablePackageDataHandlerArgs {

    private final List<String> columns;

    public MobTablePackageDataHandlerArgs(List<String> columns) {
        this.columns = columns;
    }

    @SuppressWarnings("rawtypes")
    public List getMobTableColumns() {
        return columns;
    }
}
