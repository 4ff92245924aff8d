/*
 * Tree list plugin for guide-menu records; it only passes beforeShowBill through to the base
 * tree-list behaviour.
 */
package kd.wtc.wtbs.formplugin.web.guidemenu;

import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;

/**
 * 功能导航栏目管理-列表插件
 */
@SuppressWarnings("WeakerAccess")
public final class GuideMenuSettingList extends AbstractTreeListPlugin {

	@Override
	public void beforeShowBill(BeforeShowBillFormEvent e) {
		super.beforeShowBill(e);
	}

}
