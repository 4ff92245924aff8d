package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 单据列表通用过滤
 */
public class BillCommonFilterService {

    /**
     * The bills at the head of their change history ("islatestbill"); null when the history is
     * wanted too.
     */
    public QFilter getBatchBillFilter(boolean withHistory) {
        return withHistory ? null : new QFilter("islatestbill", "=", Boolean.TRUE);
    }

    /**
     * The filters of a self-service list: the bills of the employee, at the head of their change
     * history unless the history is wanted. The app, bill form and type the list was opened with
     * take no part.
     */
    public List<QFilter> getSelfListFilter(Long employeeBoId, String appId, String billFormId, int billType, boolean withHistory) {
        List<QFilter> filters = new ArrayList<>(2);
        filters.add(new QFilter("employee", "=", employeeBoId));
        QFilter latest = getBatchBillFilter(withHistory);
        if (latest != null) {
            filters.add(latest);
        }
        return filters;
    }
}
