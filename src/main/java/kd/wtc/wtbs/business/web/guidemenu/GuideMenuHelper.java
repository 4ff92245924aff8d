/*
 * Looks up guide-menu nodes in the menu tree entity by long number, parent or id. Every lookup
 * goes through one private query that selects the same properties and wraps each row as
 * GuideMenuSetInfo. Long numbers join levels with the separator, so a prefix match finds a whole
 * subtree.
 */
package kd.wtc.wtbs.business.web.guidemenu;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.constants.guidemenu.GuideMenuConst;
import kd.wtc.wtbs.common.model.GuideMenuSetInfo;

/**
 * 功能导航菜单查询
 */
public final class GuideMenuHelper {

    private static final String SELECT_PROPERTIES =
        "id,parent,longnumber,name,openentity,opentype,level,index,isleaf,enable,issyspreset";

    private GuideMenuHelper() {
    }

    /**
     * The menu with the long number and every node below it.
     */
    public static List<GuideMenuSetInfo> queryByRootMenuNumber(String rootLongNumber) {
        // Example: for root "01" the filter matches "01" itself plus "01.02" and "01.02.03"; the
        // separator in the pattern keeps "010" out.
        QFilter filter = new QFilter("longnumber", "=", rootLongNumber)
            .or(new QFilter("longnumber", "like", rootLongNumber + GuideMenuConst.LONG_NUMBER_SEPARATOR + "%"));
        return query(filter);
    }

    /**
     * The children of the nodes, by id.
     */
    public static Map<Long, GuideMenuSetInfo> queryByParentIds(Set<Long> parentIds) {
        // Keyed by each child's own id, not by its parent's, so children of different parents
        // share one map.
        return query(new QFilter("parent", "in", parentIds)).stream()
            .collect(Collectors.toMap(GuideMenuSetInfo::getId, Function.identity()));
    }

    public static Optional<GuideMenuSetInfo> getMenuDataById(long id) {
        // Empty when no node has the id.
        return query(new QFilter("id", "=", id)).stream().findFirst();
    }

    /**
     * The menu id that follows the prefix in a generated tab key.
     */
    public static long getMenuDataId(String tabKey, String prefix) {
        // Only the prefix's length is used, not its text. Example: tab key "menu123" with prefix
        // "menu" gives 123; a suffix that is not a number makes parseLong throw
        // NumberFormatException.
        return Long.parseLong(tabKey.substring(prefix.length()));
    }

    /**
     * A new service helper is built on each call; rows come back in the order the query returns
     * them.
     */
    private static List<GuideMenuSetInfo> query(QFilter filter) {
        HRBaseServiceHelper menuService = new HRBaseServiceHelper(GuideMenuConst.GUIDE_MENU_ENTITY);
        return Arrays.stream(menuService.query(SELECT_PROPERTIES, filter.toArray()))
            .map(GuideMenuSetInfo::new)
            .collect(Collectors.toList());
    }
}
