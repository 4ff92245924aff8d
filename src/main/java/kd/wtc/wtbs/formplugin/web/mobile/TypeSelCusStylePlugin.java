/*
 * Backs a mobile card page that lists selectable types handed in by the opening form and sends the
 * chosen one back. The opener supplies custom parameters: "selcusstyle" (a list of string maps),
 * "pagetype" (which decides the caption and help behaviour) and "headtext". afterCreateNewData
 * copies the list into the "entryentity" rows in the same order. entryRowClick can therefore use
 * the clicked row index straight into that list, return the row's map to the parent and close. The
 * help vector opens a floating rich-text page for the focused row, and its close callback
 * re-applies the caption.
 */
package kd.wtc.wtbs.formplugin.web.mobile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.bill.SupplePolicy;
import kd.wtc.wtbs.common.components.TypeSelCusStyleConstants;
import kd.wtc.wtbs.common.components.TypeSelCusStyleEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * 员工假勤移动端卡片选择请求类型组件类插件
 */
public final class TypeSelCusStylePlugin extends AbstractMobFormPlugin implements RowClickEventListener,TypeSelCusStyleConstants {

	/**
	 * Shared by the instance handlers and by the static transferString2Date.
	 */
	private static final Log LOG = LogFactory.getLog(TypeSelCusStylePlugin.class);

	@Override
	public void registerListener(EventObject eventObject) {
		super.registerListener(eventObject);
		// Routes row taps on the card entry to entryRowClick and taps on the "help" vector to
		// click.
		CardEntry entryGrid = this.getView().getControl("entryentity");
		entryGrid.addRowClickListener(this);
		Vector vector = this.getControl("help");
		vector.addClickListener(this);
	}

	@Override
	public void click(EventObject eventObject) {
		Control control = (Control) eventObject.getSource();
		String key = control.getKey();
		// Cancel path: returns a one-entry map whose id is "0" instead of any row's map, then
		// closes the page.
		if ("close".equals(key)) {
			Map<String, String> typeMap = new HashMap<>(1);
			typeMap.put("id","0");
			this.getView().returnDataToParent(typeMap);
			this.getView().close();
		} else if ("help".equals(key)) {
			openSystemPage();
		}
	}

	@Override
	public void entryRowClick(RowClickEvent evt) {
		RowClickEventListener.super.entryRowDoubleClick(evt);
		//获取点击行行号
		int row = evt.getRow();
		FormShowParameter showParameter = getView().getFormShowParameter();
		List<Map<String,String>> returnTypeList = (List<Map<String,String>>)showParameter.getCustomParam("selcusstyle");
		Map<String, String> returnTypeMap = returnTypeList.get(row);
		String pageType = (String)this.getView().getFormShowParameter().getCustomParam("pagetype");
		// For SUPSIGN, the attendance file id and chosen date are always read from the first list
		// element, whatever row was clicked. The clicked row's id is passed as the reason id. The
		// returned policy id, or "0" when it is null, is added to the map under "supsignexpid"
		// before the map goes back.
		if(TypeSelCusStyleEnum.SUPSIGN.getEvent().equals(pageType)){
			String attFileBoId = returnTypeList.get(0).get("attFileBoId");
			String data = returnTypeList.get(0).get("chooseDate");
			Date chooseDate = transferString2Date(data);
			SupplePolicy supplePolicy = (SupplePolicy)DispatchServiceHelper
					.invokeBizService("wtc", "wtpm",
							"ISupSignService", "getSupplePolicyByReason",
							new Object[]{Long.parseLong(attFileBoId), Long.parseLong(returnTypeMap.get("id")),chooseDate});
			returnTypeMap.put("supsignexpid",supplePolicy.getPolicyId() != null ? supplePolicy.getPolicyId().toString() : "0");
		}
		this.getView().returnDataToParent(returnTypeMap);
		this.getView().close();
	}

	@Override
	public void afterCreateNewData(EventObject eventObject) {
		super.afterCreateNewData(eventObject);
		FormShowParameter showParameter = getView().getFormShowParameter();
		Label label = this.getView().getControl("labtype");
		//设置标签
		label.setText((String) showParameter.getCustomParam("headtext"));
		List<Map<String,String>> typeList = (List<Map<String,String>>)showParameter.getCustomParam("selcusstyle");
		// With a null or empty list no rows are created, but the caption is still set below.
		if(WTCCollections.isNotEmpty(typeList)) {
			this.setType(typeList);
		}
		setPageCaption();
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		// Runs when a child page opened with a close callback is dismissed, such as the rich-text
		// page from openSystemPage, and sets the caption again.
		setPageCaption();
	}

	private void setPageCaption() {
		String pageType = (String)this.getView().getFormShowParameter().getCustomParam("pagetype");
		String title;
		// The caption is chosen by pagetype. Any unmatched or null pagetype falls through to the
		// generic "请选择" text. The BUSITRIP title fills {0} with the business-trip bill name.
		if(TypeSelCusStyleEnum.BUSITRIP.getEvent().equals(pageType)){
			title = ResManager.loadKDString("{0}类型","TypeSelCusStylePlugin_4", "wtc-wtbs-formplugin", BillTypeEnum.EVECTIONBILL.getBillName());
		}else if(TypeSelCusStyleEnum.VAAPPLY.getEvent().equals(pageType)){
			title = ResManager.loadKDString("休假类型","TypeSelCusStylePlugin_5", "wtc-wtbs-formplugin",new Object[0]);
		} else if(TypeSelCusStyleEnum.SUPSIGN.getEvent().equals(pageType)){
			title = ResManager.loadKDString("补签原因","TypeSelCusStylePlugin_6", "wtc-wtbs-formplugin",new Object[0]);
		} else if(TypeSelCusStyleEnum.OT.getEvent().equals(pageType)){
			title = ResManager.loadKDString("加班类型","TypeSelCusStylePlugin_7", "wtc-wtbs-formplugin",new Object[0]);
		} else if(TypeSelCusStyleEnum.BUSITRAVEL.getEvent().equals(pageType)){
			title = ResManager.loadKDString("交通工具","TypeSelCusStylePlugin_8", "wtc-wtbs-formplugin",new Object[0]);
		}
		else {
			title = ResManager.loadKDString("请选择","TypeSelCusStylePlugin_9", "wtc-wtbs-formplugin",new Object[0]);
		}
		// The caption is applied on the client through the "setCaption" command, not through a
		// form property.
		this.getView().executeClientCommand("setCaption", new Object[] { title});
	}

	private void setType(List<Map<String,String>> typeList) {
		IDataModel dataModel = this.getModel();
		//TypeList批量绑定分录信息
		dataModel.batchCreateNewEntryRow("entryentity", typeList.size());
		for (int i = 0; i < typeList.size(); ++i) {
			Map<String, String> typeMap = typeList.get(i);
			//数据模型中设置是否选择该数据，和绑定类型、主键
			dataModel.setValue("select", typeMap.get("select"), i);
			dataModel.setValue("type", typeMap.get("text"), i);
			dataModel.setValue("pkid", typeMap.get("id"), i);
			dataModel.setValue("formid",typeMap.get("formid"),i);
		}
	}

	public void openSystemPage(){
		CardEntry entryGrid = this.getView().getControl("entryentity");
		// Help acts on the focused row of the card entry, not on a row passed in by the click
		// event.
		int focusRow = entryGrid.getEntryState().getFocusRow();
		DynamicObject rowEntity = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(focusRow);
		String pageType = (String)this.getView().getFormShowParameter().getCustomParam("pagetype");
		LOG.info("TypeSelCusStylePlugin.openSystemPage.formid:{}",rowEntity.get("formid"));
		// A non-empty formid takes precedence over the SUPSIGN branch. For BUSITRIP, VAAPPLY and
		// OT, formid is looked up as a key in wtbd_attpolicy to get content and name. For any
		// other page type, or when no record is found, both stay null and the page still opens.
		if(null != rowEntity.get("formid") && StringUtils.isNotEmpty(rowEntity.get("formid").toString())){
			String content = null;
			String name = null;
			if(TypeSelCusStyleEnum.BUSITRIP.getEvent().equals(pageType)){
				HRBaseServiceHelper typeHelper = new HRBaseServiceHelper("wtbd_attpolicy");
				DynamicObject dynamicObject = typeHelper.queryOne(rowEntity.get("formid"));
				if(dynamicObject != null){
					content = dynamicObject.get("content") != null ? dynamicObject.getString("content") : null;
					name = dynamicObject.get("name") != null ? dynamicObject.getString("name") : null;
					LOG.info("TypeSelCusStylePlugin.openSystemPage.BUSITRIP.content:{}",content);
				}
			}else if(TypeSelCusStyleEnum.VAAPPLY.getEvent().equals(pageType)){
				HRBaseServiceHelper typeHelper = new HRBaseServiceHelper("wtbd_attpolicy");
				DynamicObject dynamicObject = typeHelper.queryOne(rowEntity.get("formid"));
				if(dynamicObject != null){
					content = dynamicObject.get("content") != null ? dynamicObject.getString("content") : null;
					name = dynamicObject.get("name") != null ? dynamicObject.getString("name") : null;
					LOG.info("TypeSelCusStylePlugin.openSystemPage.VAAPPLY.content:{}",content);
				}
			}else if(TypeSelCusStyleEnum.OT.getEvent().equals(pageType)){
				HRBaseServiceHelper typeHelper = new HRBaseServiceHelper("wtbd_attpolicy");
				DynamicObject dynamicObject = typeHelper.queryOne(rowEntity.get("formid"));
				if(dynamicObject != null){
					content = dynamicObject.get("content") != null ? dynamicObject.getString("content") : null;
					name = dynamicObject.get("name") != null ? dynamicObject.getString("name") : null;
					LOG.info("TypeSelCusStylePlugin.openSystemPage.OT.content:{}",content);
				}
			}
			// Opens the rich-text page floating. The "selcusstyle" close callback makes
			// closedCallBack restore this page's caption afterwards.
			MobileFormShowParameter showParameter = new MobileFormShowParameter();
			showParameter.getOpenStyle().setShowType(ShowType.Floating);
			showParameter.setCustomParam("content", content);
			showParameter.setCaption(name);
			showParameter.setFormId("wtbs_richtextdisplay");
			showParameter.setClientParam("requestBeforeClose", Boolean.TRUE);
			CloseCallBack callBack = new CloseCallBack(this, "selcusstyle");
			showParameter.setCloseCallBack(callBack);
			this.getView().showForm(showParameter);
		}else if(TypeSelCusStyleEnum.SUPSIGN.getEvent().equals(pageType)){
			List<Map<String,String>> typeList = (List<Map<String,String>>)this.getView().getFormShowParameter().getCustomParam("selcusstyle");
			String attFileBoId = typeList.get(0).get("attFileBoId");
			String data = typeList.get(0).get("chooseDate");
			Date chooseDate = transferString2Date(data);
			LOG.info("TypeSelCusStylePlugin.openSystemPage.attFileBoId:{},data:{},pkid:{}",attFileBoId,data,rowEntity.get("pkid"));
			String text = (String) DispatchServiceHelper
					.invokeBizService("wtc", "wtpm",
							"ISupSignService", "getPolicyByReason",
							new Object[]{Long.parseLong(attFileBoId), Long.parseLong(rowEntity.get("pkid").toString()),chooseDate});
			// Empty or null text shows a tip instead of a page. This rich-text page is opened
			// without a close callback.
			if(HRStringUtils.isNotEmpty(text)){
				LOG.info("TypeSelCusStylePlugin.openSystemPage.text:{}",text);
				MobileFormShowParameter showParameter = new MobileFormShowParameter();
				showParameter.getOpenStyle().setShowType(ShowType.Floating);
				showParameter.setCustomParam("content", text);
				// The caption uses %s with the focused row's type text.
				showParameter.setCaption(ResManager.loadKDString("%s说明","TypeSelCusStylePlugin_1","wtc-wtbs-formplugin",new Object[]{rowEntity.get("type")}));
				showParameter.setFormId("wtbs_richtextdisplay");
				this.getView().showForm(showParameter);
			}else{
				this.getView().showTipNotification(ResManager.loadKDString("暂无关联说明","TypeSelCusStylePlugin_2","wtc-wtbs-formplugin",new Object[0]));
			}
		}else if(Arrays.stream(TypeSelCusStyleEnum.values()).anyMatch(item -> item.getEvent().equals(pageType))) {
			this.getView().showTipNotification(ResManager.loadKDString("暂无关联制度","TypeSelCusStylePlugin_3", "wtc-wtbs-formplugin",new Object[0]));
		}
	}

	public static Date transferString2Date(String str) {
		// Starts from the current time, so an unparsable string such as "abc" returns "now" and
		// only logs a warning. A string matching yyyy-MM-dd yields midnight of that day in the
		// default time zone.
		Date date = new Date();
		try {
			date = new SimpleDateFormat("yyyy-MM-dd").parse(str);
		} catch (ParseException e) {
			LOG.warn(e.getMessage());
		}
		return date;
	}
}
