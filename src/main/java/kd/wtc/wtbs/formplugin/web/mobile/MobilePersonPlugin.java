/*
 * Backs a mobile person-picker page whose custom control "customcontrolap" renders the list and
 * sends events back. afterCreateNewData builds a UserCustomParam from the show parameters and the
 * parent page, runs the first query through MobilePersonSelHelper, and pushes the serialized
 * parameters, rows and total page count to the control as JSON strings. customEvent then routes
 * control events: a search re-queries with the permission scope recomputed by applyAuthScope, a
 * selection returns the chosen ids to the parent page, and a close returns null. Both selection
 * and close close this view after returning data.
 */
package kd.wtc.wtbs.formplugin.web.mobile;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.mobile.MobilePersonSelHelper;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.UserCustomParam;
import kd.wtc.wtbs.common.model.UserListEntry;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 人员选择插件
 */
public final class MobilePersonPlugin extends AbstractMobFormPlugin {

    /**
     * Number of rows requested by the first query when the page opens.
     */
    private static final int initPageSize = 20;

    private static final Log LOG = LogFactory.getLog(MobilePersonPlugin.class);

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // Only the value "0" takes the current-user branch; any other value, including a missing
        // one, takes the else branch.
        String applytype = (String) parameter.getCustomParam("applytype");
        // 用于展示页面的数据
        Map<String, Object> customParam = Maps.newHashMapWithExpectedSize(3);
        UserCustomParam userCustomParam = new UserCustomParam();
        if (null != parameter.getCustomParam("orgId")) {
            // The orgId parameter is parsed from its string form, so a non-numeric value throws
            // NumberFormatException; when it is absent the org id stays unset.
            userCustomParam.setOrgId(Long.parseLong(parameter.getCustomParam("orgId").toString()));
        }
        userCustomParam.setSearchType(applytype);
        if ("0".equals(applytype)) {
            Long employeeBoId = BillUnifyService.getEmployeeBoId(this.getView());
            // A null id stops page creation with a business exception instead of running the query
            // without a user.
            if (Objects.isNull(employeeBoId)) {
                // 当前用户没有人事主体
                throw new KDBizException(new ErrorCode("500",
                        ResManager.loadKDString("无法获取当前用户信息，请重试。", "MobilePersonPlugin_0",
                                "wtc-wtbs-formplugin")));
            }

            LOG.info("MobilePersonPlugin.afterCreateNewData.applytype0_employeeBoId:{}", employeeBoId);
            userCustomParam.setUserId(String.valueOf(employeeBoId));
            userCustomParam.setContainCurrentUser(true);
        } else {
            userCustomParam.setContainCurrentUser(false);
        }

        userCustomParam.setSearchContent(null);
        // 默认显示个数
        userCustomParam.setPageSize(initPageSize);
        // Paging starts at page 0 for this first query.
        userCustomParam.setPageNum(0);

        // 从父页面获取权限应用ID
        String parentPageId = this.getView().getFormShowParameter().getParentPageId();
        IFormView viewNoPlugin = this.getView().getViewNoPlugin(parentPageId);
        String appId = null;
        if (viewNoPlugin != null) {
            appId = BillCommonService.getInstance().getAuthAppIdForFormPlugin(viewNoPlugin);
        }
        // Falls back to this view's own app id when there is no parent view or it yields a null or
        // empty id.
        appId = HRStringUtils.isNotEmpty(appId) ? appId : this.getView().getFormShowParameter().getAppId();
        userCustomParam.setAppId(appId);
        userCustomParam.setAuthField("attfilebasef7");

        IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());

        // Without a parent view the permission entity is left unset.
        if (parentView != null) {
            String authEntity = parentView.getEntityId();
            userCustomParam.setAuthEntity(authEntity);
        }

        // The same UserCustomParam type is what searchEmployee later parses out of the control's
        // event arguments.
        customParam.put("cusParam_searchParam", JSONObject.toJSONString(userCustomParam));
        MobilePersonSelHelper instance = MobilePersonSelHelper.getInstance();
        Page<DynamicObject> dynamicObjectPage = instance.getAttFileF7ByName(userCustomParam);
        List<Map<String, String>> mapList = instance.getFileF7Result(dynamicObjectPage.getListRecords());
        int totalPage = dynamicObjectPage.getTotalPage();
        LOG.info("MobilePersonPlugin.afterCreateNewData.applytype0_totalPage:{}", totalPage);

        customParam.put("cusParam_searchData", transUserListObject(mapList));
        // The total page count is sent as a JSON string, so a count of 3 arrives as "3".
        customParam.put("cusParam_searchPage", JSONObject.toJSONString(totalPage));

        CustomControl customcontrol = this.getView().getControl("customcontrolap");
        customcontrol.setData(customParam);
    }

    // 返回页面展示的数据
    private String transUserListObject(List<Map<String, String>> mapList) {
        // Each row map is read by fixed keys in the order the UserListEntry constructor takes
        // them; a key missing from a row leaves that field null.
        List<UserListEntry> userList = new ArrayList<>(mapList.size());
        for (Map<String, String> item : mapList) {
            UserListEntry userListEntry = new UserListEntry(item.get("BILL_SELECT_PERSON_HEAD"), item.get("employee.id"),
                    item.get("textname"), item.get("empnumber"), item.get("boid"), item.get("id"),
                    item.get("org.name"));
            userList.add(userListEntry);
        }
        return JSONObject.toJSONString(userList);
    }

    // 处理自定义控件发来的事件
    @Override
    public void customEvent(CustomEventArgs evt) {
        String eventName = evt.getEventName();
        String eventArgs = evt.getEventArgs();
        // Unknown event names are ignored; a null event name would make the string switch throw
        // NullPointerException.
        switch (eventName) {
            case "employee_search":
                // 输入框全量查询
                searchEmployee(eventArgs);
                break;
            case "employee_select":
                // 员工选择
                selectEmployee(eventArgs);
                break;
            case "employee_close":
                // 关闭页面
                closePage();
                break;
            default:
                break;
        }
    }

    // 搜索Tab全量查询
    private void searchEmployee(String eventArgs) {
        // The event arguments must deserialize into UserCustomParam, and their search type picks
        // the branch below.
        UserCustomParam userCustomParam = JSONObject.parseObject(eventArgs, UserCustomParam.class);
        String searchType = userCustomParam.getSearchType();
        // Replaces any app id, permission field and permission entity sent in the event arguments
        // with values derived from the parent page.
        applyAuthScope(userCustomParam);
        Map<String, Object> customParam = Maps.newHashMapWithExpectedSize(3);
        CustomControl customcontrol = this.getView().getControl("customcontrolap");

        MobilePersonSelHelper queryInstance = MobilePersonSelHelper.getInstance();
        // Mirrors afterCreateNewData: type "0" needs the current user's bo id and fails the same
        // way when none exists.
        if ("0".equals(searchType)) {
            // 清空搜索内容并包含当前用户
            Long employeeBoId = BillUnifyService.getEmployeeBoId(this.getView());
            if (Objects.isNull(employeeBoId)) {
                // 当前用户没有人事主体
                throw new KDBizException(new ErrorCode("500",
                        ResManager.loadKDString("无法获取当前用户信息，请重试。", "MobilePersonPlugin_0",
                                "wtc-wtbs-formplugin")));
            }
            userCustomParam.setUserId(String.valueOf(employeeBoId));
            userCustomParam.setSearchContent(null);
            userCustomParam.setContainCurrentUser(true);

            Page<DynamicObject> dynamicObjectPage = queryInstance.getAttFileF7ByName(userCustomParam);
            List<Map<String, String>> mapList = queryInstance.getFileF7Result(dynamicObjectPage.getListRecords());

            LOG.info("MobilePersonPlugin.searchEmployee.applytype0_userId:{}", userCustomParam.getUserId());
            // This branch sends only the row data, as user list entries, and no page count.
            customParam.put("cusParam_searchData", transUserListObject(mapList));
        } else {
            // 不限定用户，且不包含当前用户
            userCustomParam.setUserId("0");
            userCustomParam.setContainCurrentUser(false);
            userCustomParam.setView(this.getView());

            Page<DynamicObject> attFileF7ByName = queryInstance.getAttFileF7ByName(userCustomParam);
            List<Map<String, String>> mapList = queryInstance.getFileF7Result(attFileF7ByName.getListRecords());
            int totalPage = attFileF7ByName.getTotalPage();
            customParam.put("cusParam_searchData", transUserListObject(mapList));
            customParam.put("cusParam_searchPage", JSONObject.toJSONString(totalPage));
        }

        customcontrol.setData(customParam);
    }

    // 权限应用、权限实体及权限字段取自当前页面
    private void applyAuthScope(UserCustomParam userCustomParam) {
        // Uses the same parent-page lookup and app id fallback as afterCreateNewData, so initial
        // and later searches share one permission scope.
        IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        String appId = null;
        if (parentView != null) {
            appId = BillCommonService.getInstance().getAuthAppIdForFormPlugin(parentView);
        }
        appId = HRStringUtils.isNotEmpty(appId) ? appId : this.getView().getFormShowParameter().getAppId();
        userCustomParam.setAppId(appId);
        userCustomParam.setAuthField("attfilebasef7");
        // The entity becomes null rather than staying unset when there is no parent view,
        // overwriting any value from the event arguments.
        userCustomParam.setAuthEntity(parentView != null ? parentView.getEntityId() : null);
    }

    // 员工选择
    private void selectEmployee(String eventArgs) {
        // The parent receives three keys: employee from the person id, attfile from the bo id, and
        // id from the entry id.
        UserListEntry userListEntry = JSONObject.parseObject(eventArgs, UserListEntry.class);
        Map<String, String> map = new HashMap<>(3);
        map.put("employee", userListEntry.getPersonId());
        map.put("attfile", userListEntry.getBoid());
        map.put("id", userListEntry.getId());
        // 返回父页面
        this.getView().returnDataToParent(map);
        this.getView().close();
    }

    // 关闭页面
    private void closePage() {
        // Returning null tells the parent that the picker closed without a selection.
        this.getView().returnDataToParent(null);
        this.getView().close();
    }

}
