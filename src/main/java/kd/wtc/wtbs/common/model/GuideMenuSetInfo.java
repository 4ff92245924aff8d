package kd.wtc.wtbs.common.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 功能导航菜单节点
 */
public class GuideMenuSetInfo {

    private final long id;
    private final long parentId;
    private final String longNumber;
    private final String name;
    private final String openPage;
    private final String openType;
    private final int level;
    private final int index;
    private final boolean leaf;
    private final boolean enabled;
    private final boolean sysPreset;

    /**
     * A node of a guide-menu record; the open page is the number of the form it opens.
     */
    public GuideMenuSetInfo(DynamicObject menu) {
        this.id = menu.getLong("id");
        this.parentId = menu.getLong("parent.id");
        this.longNumber = menu.getString("longnumber");
        this.name = menu.getString("name");
        this.openPage = menu.getString("openentity");
        this.openType = menu.getString("opentype");
        this.level = menu.getInt("level");
        this.index = menu.getInt("index");
        this.leaf = menu.getBoolean("isleaf");
        this.enabled = menu.getBoolean("enable");
        this.sysPreset = menu.getBoolean("issyspreset");
    }

    /**
     * The nodes of the list in tree order under the root: the root itself first, then each child
     * by index followed by its own subtree. The map of all loaded nodes links the tree, so nodes
     * below a node missing from the list keep their place.
     */
    public static List<GuideMenuSetInfo> sort(Map<Long, GuideMenuSetInfo> allDataMap, List<GuideMenuSetInfo> dataList,
        long rootMenuId) {
        Set<Long> ids = dataList.stream().map(GuideMenuSetInfo::getId).collect(Collectors.toSet());
        List<GuideMenuSetInfo> sorted = new ArrayList<>(dataList.size());
        if (ids.contains(rootMenuId)) {
            sorted.add(allDataMap.get(rootMenuId));
        }
        addChildren(allDataMap, ids, rootMenuId, sorted);
        return sorted;
    }

    private static void addChildren(Map<Long, GuideMenuSetInfo> allDataMap, Set<Long> ids, long parentId,
        List<GuideMenuSetInfo> sorted) {
        allDataMap.values().stream()
            .filter(data -> data.getParentId() == parentId)
            .sorted(Comparator.comparingInt(GuideMenuSetInfo::getIndex))
            .forEach(child -> {
                if (ids.contains(child.getId())) {
                    sorted.add(child);
                }
                addChildren(allDataMap, ids, child.getId(), sorted);
            });
    }

    public long getId() {
        return id;
    }

    public long getParentId() {
        return parentId;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public String getName() {
        return name;
    }

    public String getOpenPage() {
        return openPage;
    }

    public String getOpenType() {
        return openType;
    }

    public int getLevel() {
        return level;
    }

    public int getIndex() {
        return index;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSysPreset() {
        return sysPreset;
    }
}
