/*
 * Binds a tree list used for selection to an organization and hides its new button from users
 * without permission. After binding, an org id is read from the parent view: first the useorgId
 * parameter, then useOrgId, then the createorg field of the parent's data. If none is found, the
 * current user's org is used, and the result is stored in the page cache under createOrg.
 */
package kd.wtc.wtbs.formplugin.web.tpl;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public final class WTCListF7Plugin extends StandardTreeListPlugin {
	private static final Log LOG = LogFactory.getLog(WTCListF7Plugin.class);

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		String orgId = null;
		IFormView parentViewNoPlugin = getView().getParentViewNoPlugin();
		try {
			if (parentViewNoPlugin != null) {
				//由于参数传递是两个字母大小写都有，故进行判断
				if (parentViewNoPlugin.getFormShowParameter().getCustomParam("useorgId") != null) {
					// useorgId is cast to String while useOrgId goes through toString, so only the
					// latter also accepts values such as numbers.
					orgId =  (String)parentViewNoPlugin.getFormShowParameter().getCustomParam("useorgId");
				}else if(parentViewNoPlugin.getFormShowParameter().getCustomParam("useOrgId") != null){
					orgId =  parentViewNoPlugin.getFormShowParameter().getCustomParam("useOrgId").toString();
				}else if (parentViewNoPlugin.getModel().getDataEntity().containsProperty("createorg")) {
					orgId = parentViewNoPlugin.getModel().getDataEntity().getString("createorg.id");
				}
			}
		}catch (Exception e1) {
			// Any failure while reading the parent is logged at info level and treated as no org,
			// so the fallback below still applies.
			LOG.info("getParentView orgId error:{}", e1.getMessage());
			orgId = null;
		}
		if (StringUtils.isEmpty(orgId)) {
			orgId = String.valueOf(RequestContext.get().getOrgId());
		}
		this.getPageCache().put("createOrg", orgId);
		// 新增按钮权限控制
		if (this.getView().getFormShowParameter() instanceof ListShowParameter) {
			// The hasChecked marker makes the permission check run once per page cache, so
			// repeated binds skip it.
			if (null == this.getPageCache().get("havePerm")) {
				ListShowParameter showParameter = (ListShowParameter) this.getView().getFormShowParameter();
				boolean havePerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
						showParameter.getAppId(), showParameter.getBillFormId(), "47156aff000000ac");
				this.getPageCache().put("havePerm", "hasChecked");
				if(!havePerm){
					this.getView().setVisible(false, "btnnew");
				}
			}
		}
	}
}
