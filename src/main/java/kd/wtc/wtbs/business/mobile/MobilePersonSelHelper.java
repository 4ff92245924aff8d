/*
 * Serves the mobile person picker. getAttFileF7ByName first filters attendance file versions by
 * employee or permitted organisations, by organisation and by the current user. It then narrows
 * them by search text in memory, keeps the newest version of each file and cuts out one page.
 * getFileF7Result flattens that page into string maps for display.
 */
package kd.wtc.wtbs.business.mobile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.UserCustomParam;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 移动端人员（考勤档案）选择查询
 */
public final class MobilePersonSelHelper {

    private static final MobilePersonSelHelper INSTANCE = new MobilePersonSelHelper();

    private MobilePersonSelHelper() {
    }

    public static MobilePersonSelHelper getInstance() {
        return INSTANCE;
    }

    /**
     * A page of attendance files (the newest version of each) to pick from: of the given employee
     * (or anyone's, "0"), of the organisation when given, whose person's name or number contains
     * the search text, without the current user's own unless asked; others' files only in the
     * organisations where the user may choose files for the entity in the app.
     */
    public Page<DynamicObject> getAttFileF7ByName(UserCustomParam param) {
        List<QFilter> filters = new ArrayList<>(4);
        // A given employee replaces the permission check. The list is limited to the user's
        // permitted organisations only when no employee is given or it is "0", and no limit is
        // added when the user holds all organisations.
        if (param.getUserId() != null && !"0".equals(param.getUserId())) {
            filters.add(new QFilter("employee", "=", Long.valueOf(param.getUserId())));
        } else {
            HasPermOrgResult permOrgs = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs(param.getAppId(), param.getAuthEntity());
            if (!permOrgs.hasAllOrgPerm()) {
                filters.add(new QFilter("org", "in", permOrgs.getHasPermOrgs()));
            }
        }
        if (param.getOrgId() != null) {
            filters.add(new QFilter("org", "=", param.getOrgId()));
        }
        Long currentEmployee = BillUnifyService.getEmployeeBoId(param.getView());
        // The user's own files are excluded only when the caller opts out of them and the current
        // user maps to an employee.
        if (!param.isContainCurrentUser() && currentEmployee != null) {
            filters.add(new QFilter("employee", "!=", currentEmployee));
        }
        String search = param.getSearchContent();
        Map<Long, DynamicObject> newest = new HashMap<>();
        // The search runs after the query as a case-sensitive substring match on name or number,
        // and an empty search keeps every version. Versions are grouped by boid and the one with
        // the later startdate is kept; on equal dates the version met later wins.
        Arrays.stream(new HRBaseServiceHelper("wtp_attfilebase").query("id,boid,employee,org,startdate", filters.toArray(new QFilter[0])))
            .filter(version -> WTCStringUtils.isEmpty(search) || contains(version, "employee.name", search) || contains(version, "employee.number", search))
            .forEach(version -> newest.merge(version.getLong("boid"), version,
                (a, b) -> a.getDate("startdate").after(b.getDate("startdate")) ? a : b));
        // Sorting by id gives the pages a fixed order.
        List<DynamicObject> files = newest.values().stream().sorted(Comparator.comparing(version -> version.getLong("id")))
            .collect(Collectors.toList());
        // Page numbers count from zero. For example, 25 files with page size 10 and page 2 give
        // from 20, rows 20 to 24 and (25 + 9) / 10 = 3 pages. A page past the end clamps from to
        // 25 and returns an empty list, and a size below 1 is treated as 1.
        int pageSize = Math.max(param.getPageSize(), 1);
        int from = Math.min(param.getPageNum() * pageSize, files.size());
        return new Page<>(new ArrayList<>(files.subList(from, Math.min(from + pageSize, files.size()))),
            (files.size() + pageSize - 1) / pageSize);
    }

    /**
     * A null field value counts as no match.
     */
    private static boolean contains(DynamicObject version, String field, String search) {
        String text = version.getString(field);
        return text != null && text.contains(search);
    }

    /**
     * The attendance files as the picker shows them: head, employee, name, number, file, version
     * and organisation.
     */
    public List<Map<String, String>> getFileF7Result(List<DynamicObject> files) {
        List<Map<String, String>> rows = new ArrayList<>(files.size());
        for (DynamicObject file : files) {
            Map<String, String> row = new HashMap<>(8);
            String name = file.getString("employee.name");
            // The head is the name's first character, or empty text when there is no name.
            row.put("BILL_SELECT_PERSON_HEAD", WTCStringUtils.isEmpty(name) ? "" : name.substring(0, 1));
            row.put("employee.id", String.valueOf(file.getLong("employee")));
            row.put("textname", name);
            row.put("empnumber", file.getString("employee.number"));
            row.put("boid", String.valueOf(file.getLong("boid")));
            row.put("id", String.valueOf(file.getLong("id")));
            row.put("org.name", file.getString("org.name"));
            rows.add(row);
        }
        return rows;
    }
}
