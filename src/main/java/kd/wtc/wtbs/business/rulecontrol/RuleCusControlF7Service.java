package kd.wtc.wtbs.business.rulecontrol;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;

/**
 * 条件目标字段的F7
 */
public final class RuleCusControlF7Service {

    private RuleCusControlF7Service() {
    }

    /**
     * A lookup list of the condition's target entity ("entityNumber"), many rows at once.
     */
    public static ListShowParameter getOpenF7Parameter(Map<String, Object> eventArgs) {
        return ShowFormHelper.createShowListForm((String) eventArgs.get("entityNumber"), true);
    }

    /**
     * The rows chosen in the lookup for the condition row named by the callback id
     * (key.callback.index.entity): their ids and names; empty when nothing was chosen.
     */
    public static Map<String, Object> getF7CallBack(ClosedCallBackEvent evt) {
        Map<String, Object> paramValue = new HashMap<>(4);
        ListSelectedRowCollection rows = (ListSelectedRowCollection) evt.getReturnData();
        if (rows == null) {
            return paramValue;
        }
        paramValue.put("index", evt.getActionId().split("\\.")[2]);
        List<String> ids = rows.stream().map(row -> String.valueOf(row.getPrimaryKeyValue())).collect(Collectors.toList());
        paramValue.put("value", String.join(",", ids));
        paramValue.put("valueName", rows.stream().map(ListSelectedRow::getName).collect(Collectors.joining(",")));
        return paramValue;
    }
}
