/*
 * Builds a nested tab guide menu at runtime from a stored menu tree and opens a leaf item's form
 * inside its tab page when that page is selected. Before data binding, the tree under the
 * configured root is loaded, pruned by enabled state and view permission, and turned into tab
 * metadata: root children become pages of the static "functabap" tab, and deeper levels become
 * nested dynamic tabs. The enabled ids and leaf ids are kept in the page cache so that later
 * tab-select events can decide which child tab to select or which form to open. Opened page ids
 * are cached too, so each form is shown only once per view.
 */
package kd.wtc.wtbs.formplugin.web.guidemenu;

import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.container.TabAp;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.web.guidemenu.GuideMenuHelper;
import kd.wtc.wtbs.common.constants.guidemenu.GuideMenuConst;
import kd.wtc.wtbs.common.model.GuideMenuSetInfo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 导航
 */
public final class GuideMenuPlugin
        extends HRDynamicFormBasePlugin
        implements TabSelectListener, GuideMenuConst {

    /**
     * 动态创建页签
     */
    public void onGetControl(OnGetControlArgs args) {
        // Dynamic keys have no static control behind them, so runtime Tab and TabPage objects are
        // supplied for the prefixes that createDynamicTabControl and createTabAp generate.
        String key = args.getKey();
        if (key != null
                && (key.contains("dyfunctabkey") || key.contains("dylevel1tabpage") || key.contains("dylevel2tabpage"))) {
            TabPage tabPage = new TabPage();
            tabPage.setKey(args.getKey());
            tabPage.setView(this.getView());
            args.setControl(tabPage);
        }
        // Only the nested level tabs get this plugin as a select listener here; the static
        // "functabap" tab gets it in registerListener.
        if (key != null && (key.contains("dylevel1tabkey") || key.contains("dylevel2tabkey"))) {
            Tab tab = new Tab();
            tab.setKey(args.getKey());
            tab.setView(this.getView());
            tab.addTabSelectListener(this);
            args.setControl(tab);
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        // The no-data panel starts hidden and is shown again only by activeChildTab when a
        // selected function page has no enabled children.
        this.getView().setVisible(Boolean.FALSE, "flexnodatadefault");
        DynamicObject defaultMenuSetDy = this.getModel().getDataEntity().getDynamicObject("menuset");
        // Without a configured menu set there is nothing to build, so the tab area and the wizard
        // panel are hidden.
        if (null == defaultMenuSetDy) {
            this.getView().setVisible(Boolean.FALSE, "functabap", "flexwizardap");
            return;
        }
        String rootMenuLongNumber = defaultMenuSetDy.getString("longnumber");

        // The custom parameter is matched against menu open-page form ids, not menu numbers, to
        // choose the initially active leaf.
        String activeMeuNumber = (String) this.getView().getFormShowParameter().getCustomParam("flow_cusparam");
        createDynamicMenuGuideControls(rootMenuLongNumber, activeMeuNumber);
    }

    private void createDynamicMenuGuideControls(String rootMenuLongNumber, String activeMeuNumber) {
        // The same panels are hidden when the root has no stored nodes; rootMenuId below falls
        // back to 0 if no node carries the root's long number.
        List<GuideMenuSetInfo> allDataList = GuideMenuHelper.queryByRootMenuNumber(rootMenuLongNumber);
        if (WTCCollections.isEmpty(allDataList)) {
            this.getView().setVisible(Boolean.FALSE, "functabap", "flexwizardap");
            return;
        }

        // 根节点id
        long rootMenuId = allDataList.stream()
                .filter(data -> WTCStringUtils.equals(rootMenuLongNumber, data.getLongNumber()))
                .map(GuideMenuSetInfo::getId)
                .findFirst()
                .orElse(0L);

        // 默认设置的配置菜单集合 过滤掉没权限/未启用的表单 然后按照有效的排序
        String appId = this.getView().getFormShowParameter().getAppId();
        // Returns the pruned nodes in the order produced by GuideMenuSetInfo.sort, which both the
        // tab builder and the first-leaf fallback rely on.
        List<GuideMenuSetInfo> enabledDataList = getEnabledAndAuthedMenuSetInfoList(allDataList, appId, activeMeuNumber, rootMenuId);

        // Nothing is cached or built when every node was pruned, so later tab events find an empty
        // id set and do nothing.
        if (WTCCollections.isEmpty(enabledDataList)) {
            return;
        }

        // 当前页查询有效数据
        this.getPageCache().put("enabledDataIds", SerializationUtils.toJsonString(
                enabledDataList.stream().map(GuideMenuSetInfo::getId).collect(Collectors.toSet())));

        // 页签自定义样式
        String tabCustomStyle = null;
        // The custom style of the hidden "flexstylepanel" container is copied onto every generated
        // tab page, so restyling that one panel restyles them all.
        Container styleFlex = (Container) this.getView().getControl("flexstylepanel");
        if (null != styleFlex && WTCStringUtils.isNotEmpty(styleFlex.getCustomeStyles())) {
            tabCustomStyle = styleFlex.getCustomeStyles();

        }

        // 当前页面叶子节点数据id
        this.getPageCache().put("leafDataIds", SerializationUtils.toJsonString(
                enabledDataList.stream()
                        .filter(GuideMenuSetInfo::isLeaf)
                        .map(GuideMenuSetInfo::getId)
                        .collect(Collectors.toSet())));

        // 默认选中的页签页id
        Optional<GuideMenuSetInfo> activeMenuOpl = getActiveLeafMenu(enabledDataList, activeMeuNumber);
        // With no matching or leaf node, the tabs are neither built nor activated.
        if (!activeMenuOpl.isPresent()) {
            return;
        }
        GuideMenuSetInfo curMenu = activeMenuOpl.get();
        // 前端默认选中的页签page id
        Set<Long> defaultActiveMenuIds = new HashSet<>(16);
        // Duplicate ids keep the first entry, so the parent walk below sees one node per id.
        Map<Long, GuideMenuSetInfo> allDataMap = enabledDataList.stream()
                .collect(Collectors.toMap(GuideMenuSetInfo::getId, data -> data, (oldValue, newValue) -> oldValue));
        // Walks up from the active leaf, adding each node whose parent is still in the enabled
        // list; the topmost node reached is not added. Example: leaf 30 → 20 → 10, with 10's
        // parent absent, gives {30, 20}, which marks the default pages at each tab level.
        long parentMenuId = curMenu.getParentId();
        while (allDataMap.containsKey(parentMenuId)) {
            defaultActiveMenuIds.add(curMenu.getId());
            curMenu = allDataMap.get(parentMenuId);
            parentMenuId = curMenu.getParentId();
        }

        // 创建tab
        createDynamicTabControl(this.getView(), enabledDataList, rootMenuId, tabCustomStyle, defaultActiveMenuIds);

        // 激活的叶子节点
        activeLeafMenu(this.getView(), enabledDataList, rootMenuId, activeMenuOpl.get());
    }

    /**
     * Selects the active leaf's page inside the tab that holds it, working out that tab's key from
     * where the leaf's parent sits in the tree.
     */
    private void activeLeafMenu(IFormView formView, List<GuideMenuSetInfo> enabledDataList, long rootMenuId,
                                GuideMenuSetInfo leafActiveMenu) {
        // Non-leaf direct children of the root are the nodes whose pages host a level-1 tab, so
        // their children use the level-1 keys.
        List<GuideMenuSetInfo> childList = enabledDataList.stream()
                .filter(r -> r.getParentId() == rootMenuId)
                .collect(Collectors.toList());

        // 1级页签id
        Set<Long> level1TabKeyIdSet = childList.stream()
                .filter(data -> !data.isLeaf())
                .map(GuideMenuSetInfo::getId)
                .collect(Collectors.toSet());

        Map<Long, GuideMenuSetInfo> allDataMap = enabledDataList.stream()
                .collect(Collectors.toMap(GuideMenuSetInfo::getId, data -> data, (oldValue, newValue) -> oldValue));

        // The method does nothing when the leaf's parent was pruned or is absent from the enabled
        // list.
        long parentMenuId = leafActiveMenu.getParentId();
        if (!allDataMap.containsKey(parentMenuId)) {
            return;
        }
        // 叶子节点所在的页签控件
        String tabKey;
        // 叶子节点的页签页
        String tabPageKey;
        // Key scheme: a root child is a "dyfunctabkey" page in "functabap"; a child of a level-1
        // node is a "dylevel1tabpage" page in "dylevel1tabkey"+parentId; anything deeper uses the
        // level-2 prefixes, because createTabAp reuses them for all lower levels.
        if (parentMenuId == rootMenuId) {
            tabKey = "functabap";
            tabPageKey = "dyfunctabkey" + leafActiveMenu.getId();
        } else if (level1TabKeyIdSet.contains(parentMenuId)) {
            tabKey = "dylevel1tabkey" + parentMenuId;
            tabPageKey = "dylevel1tabpage" + leafActiveMenu.getId();
        } else {
            tabKey = "dylevel2tabkey" + parentMenuId;
            tabPageKey = "dylevel2tabpage" + leafActiveMenu.getId();
        }
        // A null tab is skipped, for example when the parent's tab was not built because it had no
        // children.
        Tab tab = (Tab) formView.getControl(tabKey);
        if (null != tab) {
            String currentTab = tab.getCurrentTab();
            // 当前激活的不是目标页签时，先把页签激活了，再选中页签
            if (WTCStringUtils.isNotEmpty(currentTab) && !WTCStringUtils.equals(tabPageKey, currentTab)) {
                // The page is activated first only when another page is current; selectTab then
                // runs either way.
                tab.activeTab(tabPageKey);
            }
            tab.selectTab(tabPageKey);
        }
    }

    /**
     * 获取当前激活的叶子节点
     *
     * @param enabledDataList 数据集合
     * @param activeMenuNumber 激活的菜单标识
     * @return 与菜单标识匹配的节点，否则第一个叶子节点
     */
    private Optional<GuideMenuSetInfo> getActiveLeafMenu(List<GuideMenuSetInfo> enabledDataList,
                                                         String activeMenuNumber) {
        // A match here is returned even if it is not a leaf, because the filter checks only the
        // open page.
        if (WTCStringUtils.isNotEmpty(activeMenuNumber)) {
            // 传了菜单标识，按打开的表单匹配
            Optional<GuideMenuSetInfo> subMenuSetInfoOptional = enabledDataList.stream()
                    .filter(data -> data.getOpenPage() != null && activeMenuNumber.equals(data.getOpenPage()))
                    .findFirst();
            if (subMenuSetInfoOptional.isPresent()) {
                return subMenuSetInfoOptional;
            }
        }
        // Falls back to the first leaf in the sorted list, or to empty when no node is a leaf.
        return enabledDataList.stream()
                .filter(GuideMenuSetInfo::isLeaf)
                .findFirst();
    }

    /**
     * 获取有效和有权限的节点数据
     */
    private List<GuideMenuSetInfo> getEnabledAndAuthedMenuSetInfoList(List<GuideMenuSetInfo> allDataList,
                                                                      String appNumber, String activeMenuNumber, long rootMenuId) {
        // Permission is checked per leaf form for the current user within the given app, one call
        // for each leaf that has an open page.
        long userId = RequestContext.get().getCurrUserId();
        // 叶子节点的表单id
        List<String> pageIdList = allDataList.stream()
                .filter(data -> data.isLeaf() && WTCStringUtils.isNotEmpty(data.getOpenPage()))
                .map(GuideMenuSetInfo::getOpenPage)
                .collect(Collectors.toList());
        // 没有权限的表单id
        Set<String> notPermFormIdSet = new HashSet<>();
        // Forms that fail the check are collected so that any leaf pointing to them is pruned
        // below.
        if (WTCCollections.isNotEmpty(pageIdList)) {
            for (String pageId : pageIdList) {
                boolean hasViewPermission = PermissionServiceHelper.hasViewPermission(userId, appNumber, pageId);
                if (!hasViewPermission) {
                    notPermFormIdSet.add(pageId);
                }
            }

        }
        // 传递的打开功能标识需具备查看权限
        boolean activeMenuPermitted = WTCStringUtils.isNotEmpty(activeMenuNumber)
                && !notPermFormIdSet.contains(activeMenuNumber);
        // 没有开启灰度不显示套模版菜单
        if (!WTCGrayscaleUtils.isQTFormulaOpen()) {
            // These three form ids are added after activeMenuPermitted was computed, so they do
            // not change that flag.
            notPermFormIdSet.add("wtp_qtformulaset");
            notPermFormIdSet.add("wtp_qtformularule");
            notPermFormIdSet.add("wtp_qtformulaplan");
        }

        // Nodes are grouped by level and processed deepest level first, so a parent's children are
        // already decided when the parent is checked.
        Map<Integer, List<GuideMenuSetInfo>> map = allDataList.stream()
                .collect(Collectors.groupingBy(GuideMenuSetInfo::getLevel));
        // 根据树形结构，子节点不存在，部分父节点数据未被删除，由下至上找出未被删除的父节点数据
        List<Integer> sortedLevelList = map.entrySet().stream()
                .sorted((o1, o2) -> o2.getKey().compareTo(o1.getKey()))
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
        // 待删除的数据ID过滤
        Set<Long> removeMenuIds = new HashSet<>(allDataList.size());
        // Example: a level-3 leaf is removed for lacking permission, and then its level-2 parent
        // with no other children is removed too.
        for (Integer level : sortedLevelList) {
            List<GuideMenuSetInfo> levelDataList = map.get(level);
            for (GuideMenuSetInfo menu : levelDataList) {
                if (menu.isLeaf()) {
                    // A leaf is kept if it is the permitted active form, even when disabled, or if
                    // it is enabled, has an open page and is not in the denied set; every other
                    // leaf is marked for removal.
                    if (
                            // 传递的打开功能标识
                            (activeMenuPermitted && activeMenuNumber.equals(menu.getOpenPage()))
                                    || (menu.isEnabled() && !WTCStringUtils.isEmpty(menu.getOpenPage()) && !notPermFormIdSet.contains(menu.getOpenPage()))
                    ) {
                        continue;
                    }
                    removeMenuIds.add(menu.getId());
                    continue;
                }
                // allMatch is true on an empty stream, so a non-leaf node with no children at all
                // is removed as well.
                boolean allChildRemoved = allDataList.stream()
                        .filter(data -> data.getParentId() == menu.getId())
                        .allMatch(data -> removeMenuIds.contains(data.getId()));
                if (allChildRemoved) {
                    removeMenuIds.add(menu.getId());
                }
            }
        }

        // The map holds every loaded node, including pruned ones, and is passed to
        // GuideMenuSetInfo.sort together with the filtered list.
        Map<Long, GuideMenuSetInfo> allDataMap = allDataList.stream()
                .collect(Collectors.toMap(GuideMenuSetInfo::getId, data -> data, (oldVal, newVal) -> oldVal));
        // Preset level-2 nodes survive even when all their children were removed.
        List<GuideMenuSetInfo> filteredDataList = allDataList.stream()
                .filter(data ->
                        (
                                data.getLevel() == 2 && data.isSysPreset() // 系统预置的二级节点始终保留
                        ) || !removeMenuIds.contains(data.getId())
                )
                .collect(Collectors.toList());
        return GuideMenuSetInfo.sort(allDataMap, filteredDataList, rootMenuId);

    }

    /**
     * Replaces the metadata of the static "functabap" tab with one page per enabled child of the
     * root, nesting a generated level-1 tab inside each non-leaf page.
     */
    private void createDynamicTabControl(IFormView formView, List<GuideMenuSetInfo> dataList,
                                         long parentId, String tabCustomStyle, Set<Long> defaultActiveMenuIds) {
        TabAp funcTabAp = new TabAp();
        funcTabAp.setKey("functabap");
        funcTabAp.setId("functabap");
        String funcActiveTabKey = null;
        // A page is added for every child, including leaves; a leaf page stays empty until
        // openPage shows its form there.
        List<GuideMenuSetInfo> childList = dataList.stream()
                .filter(r -> r.getParentId() == parentId)
                .collect(Collectors.toList());
        for (GuideMenuSetInfo child : childList) {
            String name = child.getName();
            String id = Long.toString(child.getId());
            TabPageAp tabPageAp = new TabPageAp();
            String tabPageId = "dyfunctabkey" + id;
            tabPageAp.setId(tabPageId);
            tabPageAp.setKey(tabPageId);
            tabPageAp.setName(new LocaleString(name));
            if (WTCStringUtils.isNotEmpty(tabCustomStyle)) {
                tabPageAp.setCustomeStyles(tabCustomStyle);
            }
            // A non-leaf child with no enabled children gets no nested tab, because createTabAp
            // returns empty.
            if (!child.isLeaf()) {
                Optional<TabAp> childAp = createTabAp(dataList, child.getId(), tabCustomStyle, true, defaultActiveMenuIds);
                childAp.ifPresent(tabAp -> {
                    tabAp.setTabStyle(3);
                    tabPageAp.getItems().add(tabAp);
                });
            }
            funcTabAp.getItems().add(tabPageAp);
            // If several children are in the active set, the last one wins as the default page.
            if (defaultActiveMenuIds.contains(child.getId())) {
                funcTabAp.setDefaultActivePage(tabPageId);
                funcActiveTabKey = tabPageId;
            }
        }
        // The new metadata must be pushed before getControl can return the rebuilt tab that is
        // activated below.
        formView.updateControlMetadata("functabap", funcTabAp.createControl());
        if (WTCStringUtils.isNotEmpty(funcActiveTabKey)) {
            Tab tab = (Tab) formView.getControl("functabap");
            tab.activeTab(funcActiveTabKey);
        }
    }


    /**
     * 递归
     */
    private Optional<TabAp> createTabAp(List<GuideMenuSetInfo> dataList, long parentId,
                                        String tabCustomStyle, boolean isFirstLevel, Set<Long> defaultActiveMenuIds) {
        // Only the first call uses level-1 prefixes; every recursive call passes false, so all
        // deeper levels share the level-2 key prefixes.
        String tabPageKeyPrefix = isFirstLevel ? "dylevel1tabpage" : "dylevel2tabpage";
        String tabKeyPrefix = isFirstLevel ? "dylevel1tabkey" : "dylevel2tabkey";
        // The tab key carries the parent's id, which activeLeafMenu and activeChildTab rebuild
        // from that id.
        TabAp levelTab = new TabAp();
        levelTab.setKey(tabKeyPrefix + parentId);
        List<GuideMenuSetInfo> childList = dataList.stream()
                .filter(r -> r.getParentId() == parentId)
                .collect(Collectors.toList());
        // Returning empty lets callers skip an empty tab, which matters because the pruning can
        // leave non-leaf nodes without children.
        if (WTCCollections.isEmpty(childList)) {
            return Optional.empty();
        }
        for (GuideMenuSetInfo child : childList) {
            String name = child.getName();
            String id = Long.toString(child.getId());
            TabPageAp tabPageAp = new TabPageAp();
            String tabPageId = tabPageKeyPrefix + id;
            tabPageAp.setId(tabPageId);
            tabPageAp.setKey(tabPageId);
            if (WTCStringUtils.isNotEmpty(tabCustomStyle)) {
                tabPageAp.setCustomeStyles(tabCustomStyle);
            }
            tabPageAp.setName(new LocaleString(name));
            // 非叶子节点递归创建tab
            if (!child.isLeaf()) {
                // Level-1 pages wrap their content in a flex panel; deeper pages get the nested
                // tab added directly.
                Optional<TabAp> childAp = createTabAp(dataList, child.getId(), tabCustomStyle, false, defaultActiveMenuIds);
                childAp.ifPresent(tabAp -> {
                    tabAp.setTabStyle(1);
                    wrapWithFlexPanelAp(tabPageAp, id, tabAp, isFirstLevel);
                });
            } else {
                // Leaves still get the flex panel at level 1, because openPage targets
                // "dyflexpanelpage"+id for level-1 pages.
                wrapWithFlexPanelAp(tabPageAp, id, null, isFirstLevel);
            }
            levelTab.getItems().add(tabPageAp);
            // Marks the default page of this level from the ancestor set built in
            // createDynamicMenuGuideControls.
            if (defaultActiveMenuIds.contains(child.getId())) {
                levelTab.setDefaultActivePage(tabPageId);
            }
        }
        return Optional.of(levelTab);
    }

    /**
     * At level 1, adds a growing column flex panel keyed by the menu id to the page, holding the
     * nested tab if there is one; at deeper levels, no panel is made and only a non-null nested
     * tab is added.
     */
    private void wrapWithFlexPanelAp(TabPageAp parentTabPageAp, String menuId, TabAp newTabAp, boolean isFirstLevel) {
        FlexPanelAp tabFlexPanelAp = new FlexPanelAp();
        tabFlexPanelAp.setId("dyflexpanelpage" + menuId);
        tabFlexPanelAp.setKey("dyflexpanelpage" + menuId);
        tabFlexPanelAp.setGrow(1);
        tabFlexPanelAp.setDirection("column");
        if (isFirstLevel) {
            if (null != newTabAp) {
                tabFlexPanelAp.getItems().add(newTabAp);
            }
            parentTabPageAp.getItems().add(tabFlexPanelAp);
        } else {
            if (null != newTabAp) {
                parentTabPageAp.getItems().add(newTabAp);
            }
        }
    }


    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // "functabap" is static, so it can get the listener at registration; the dynamic tabs get
        // theirs in onGetControl.
        Tab funcTab = (Tab) this.getView().getControl("functabap");
        funcTab.addTabSelectListener(this);

    }

    /**
     * Works out the menu id from the selected page key's prefix and passes on the prefixes of the
     * tab one level down; both level-1 and level-2 pages point to level-2 children, matching the
     * keys createTabAp builds.
     */
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        if (WTCStringUtils.isEmpty(tabKey)) {
            return;
        }
        if (tabKey.startsWith("dylevel2tabpage")) {
            long dataId = GuideMenuHelper.getMenuDataId(tabKey, "dylevel2tabpage");
            activeChildTab(dataId, tabKey, "dylevel2tabpage", "dylevel2tabkey");
        } else if (tabKey.startsWith("dylevel1tabpage")) {
            long dataId = GuideMenuHelper.getMenuDataId(tabKey, "dylevel1tabpage");
            activeChildTab(dataId, tabKey, "dylevel2tabpage", "dylevel2tabkey");
        } else if (tabKey.startsWith("dyfunctabkey")) {
            long dataId = GuideMenuHelper.getMenuDataId(tabKey, "dyfunctabkey");
            activeChildTab(dataId, tabKey, "dylevel1tabpage", "dylevel1tabkey");
        }
    }

    /**
     * 激活当前页面的页签
     */
    private void activeChildTab(long dataId, String tabKey, String tabPageKeyPrefix, String tabKeyPrefix) {
        Set<Long> curDataIds = getCachedDataIds("enabledDataIds");
        if (!curDataIds.contains(dataId)) {
            return;
        }
        Set<Long> leafDataIds = getCachedDataIds("leafDataIds");
        // A selected leaf page opens its form in place of selecting a child tab.
        boolean isLeaf = leafDataIds.contains(dataId);
        if (isLeaf) {
            openPage(this.getView(), this, dataId, tabKey);
            return;
        }

        // Children are loaded again from storage and then reduced to the ids cached as enabled,
        // ordered by their index field.
        Map<Long, GuideMenuSetInfo> allDataMap = GuideMenuHelper.queryByParentIds(Sets.newHashSet(dataId));
        List<GuideMenuSetInfo> sortDataList = allDataMap.values().stream()
                .filter(data -> curDataIds.contains(data.getId()))
                .sorted(Comparator.comparingInt(GuideMenuSetInfo::getIndex))
                .collect(Collectors.toList());
        // Only for function pages: the no-data panel and the page's child tab visibility are set
        // from whether this node has enabled children.
        if (tabKey.startsWith("dyfunctabkey")) {
            // 二级页签
            this.getView().setVisible(sortDataList.isEmpty(), "flexnodatadefault");
            this.getView().setVisible(!sortDataList.isEmpty(), tabKeyPrefix + dataId);
        }
        // Nothing is selected when the node has no enabled children or its child tab was never
        // built.
        if (WTCCollections.isNotEmpty(sortDataList)) {
            GuideMenuSetInfo menu = sortDataList.get(0);
            Tab childTab = (Tab) this.getView().getControl(tabKeyPrefix + dataId);
            if (null == childTab) {
                return;
            }
            // A tab that already has a current page keeps it, so returning to a function page
            // restores the last chosen child; otherwise the first child by index is selected.
            if (WTCStringUtils.isNotEmpty(childTab.getCurrentTab())) {
                childTab.selectTab(childTab.getCurrentTab());
            } else {
                childTab.selectTab(tabPageKeyPrefix + menu.getId());
            }
        }
    }

    /**
     * Reads a JSON id set from the page cache; a missing or empty entry gives an empty set, so
     * every membership check fails.
     */
    private Set<Long> getCachedDataIds(String cacheKey) {
        String dataIdsStr = this.getPageCache().get(cacheKey);
        Set<Long> dataIds = null;
        if (WTCStringUtils.isNotEmpty(dataIdsStr)) {
            dataIds = SerializationUtils.fromJsonString(dataIdsStr, Set.class);
        }
        return dataIds == null ? Collections.emptySet() : dataIds;
    }

    /**
     * Any form opened by this plugin closes with the "listcloseback" action, and closing it closes
     * the whole guide view as well.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        if ("listcloseback".equals(actionId)) {
            this.getView().close();
        }
    }

    /**
     * Shows a leaf's form inside its tab page, but only when the node is a leaf with both an open
     * page and an open type.
     */
    private void openPage(IFormView formView, HRDynamicFormBasePlugin plugin,
                          Optional<GuideMenuSetInfo> menuSetInfoOpl, String tabKey) {
        if (!menuSetInfoOpl.isPresent()) {
            return;
        }
        GuideMenuSetInfo menuSetInfo = menuSetInfoOpl.get();
        boolean canOpenPage = menuSetInfo.isLeaf()
                && WTCStringUtils.isNotEmpty(menuSetInfo.getOpenPage())
                && WTCStringUtils.isNotEmpty(menuSetInfo.getOpenType());
        if (!canOpenPage) {
            return;
        }
        String openPage = menuSetInfo.getOpenPage();
        String openType = menuSetInfo.getOpenType();
        // The page id joins the guide view's page id and the menu id, so the same menu opened from
        // another guide view gets a different id.
        String pageId = formView.getPageId() + menuSetInfo.getId();
        Set<String> openedPageIds = getCachedOpenedPageIds();
        // 已打开的不再打开
        if (openedPageIds.contains(pageId)) {
            return;
        }
        // Level-1 pages host the form in their flex panel; function and deeper pages use the
        // selected tab page key itself as the target.
        String flexTabKey = tabKey.startsWith("dylevel1tabpage") ? ("dyflexpanelpage" + menuSetInfo.getId()) : tabKey;
        // Types "A", "B" and "C" show a list, a form and a report; any other type shows nothing
        // and is not cached, so it is tried again on the next select.
        if ("A".equals(openType)) {
            // 列表
            ListShowParameter listShowParameter = new ListShowParameter();
            listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            listShowParameter.setBillFormId(openPage);
            listShowParameter.getOpenStyle().setTargetKey(flexTabKey);
            listShowParameter.setPageId(pageId);
            listShowParameter.setCloseCallBack(new CloseCallBack(plugin, "listcloseback"));
            formView.showForm(listShowParameter);
            cacheOpenedPageId(openedPageIds, pageId);
        } else if ("B".equals(openType)) {
            // 表单
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            showParameter.getOpenStyle().setTargetKey(flexTabKey);
            showParameter.setFormId(openPage);
            showParameter.setPageId(pageId);
            showParameter.setCloseCallBack(new CloseCallBack(plugin, "listcloseback"));
            formView.showForm(showParameter);
            cacheOpenedPageId(openedPageIds, pageId);
        } else if ("C".equals(openType)) {
            // 报表
            ReportShowParameter reportShowParameter = new ReportShowParameter();
            reportShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            reportShowParameter.setFormId(openPage);
            reportShowParameter.getOpenStyle().setTargetKey(flexTabKey);
            reportShowParameter.setPageId(pageId);
            reportShowParameter.setCloseCallBack(new CloseCallBack(plugin, "listcloseback"));
            formView.showForm(reportShowParameter);
            cacheOpenedPageId(openedPageIds, pageId);
        }
    }

    /**
     * Returns a new mutable set when nothing is cached, because cacheOpenedPageId adds to it and
     * writes it back.
     */
    private Set<String> getCachedOpenedPageIds() {
        String openedPageIdsStr = this.getPageCache().get("openedPageIds");
        Set<String> openedPageIds = null;
        if (WTCStringUtils.isNotEmpty(openedPageIdsStr)) {
            openedPageIds = SerializationUtils.fromJsonString(openedPageIdsStr, Set.class);
        }
        return openedPageIds == null ? new HashSet<>(16) : openedPageIds;
    }

    /**
     * The whole set is written back after each add, so the cache always holds every page opened so
     * far in this view.
     */
    private void cacheOpenedPageId(Set<String> openedPageIds, String pageId) {
        openedPageIds.add(pageId);
        this.getPageCache().put("openedPageIds", SerializationUtils.toJsonString(openedPageIds));
    }

    /**
     * Loads the node by id and hands it to the Optional overload, which does nothing if no node is
     * found.
     */
    private void openPage(IFormView formView, HRDynamicFormBasePlugin plugin, long dataId, String tabKey) {
        Optional<GuideMenuSetInfo> menuSetInfoOpl = GuideMenuHelper.getMenuDataById(dataId);
        openPage(formView, plugin, menuSetInfoOpl, tabKey);
    }

}
