/*
 * Runs the attendance bill form from opening to the end of each operation. Before the form opens,
 * it fills the app id used for permission checks and, for some bills opened from the list, forces
 * view mode. On new data it picks a default org. On binding it restores person info, offers to
 * move the bill to the newest attendance-file version, and shows or hides toolbar buttons based on
 * custom params. State passes between requests through the page cache and the
 * isChangeAttFileVersion field. Before each operation it adds the caller and the check-right app
 * id to the operation's options.
 */
package kd.wtc.wtbs.formplugin.web;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FloatingDirection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.bill.BillTypeEntityEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 单据页面插件
 */
public final class WTCBaseBillPlugin extends WTCBaseBillControlPlugin {
    private static final Log LOG = LogFactory.getLog(WTCBaseBillPlugin.class);
    /**
     * Set to true only by confirmCallBack when the user accepts the newer file version.
     * propertyChanged reads it to keep attachments instead of clearing them. Once set, it stays
     * true for the life of this plugin instance.
     */
    private boolean isChangeAttFileVersion = false;

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        FormShowParameter formShowParameter = args.getFormShowParameter();
        // The private preOpenForm overload, which may force view mode, runs only when the form is
        // opened as a bill.
        if (formShowParameter instanceof BillShowParameter) {
            preOpenForm((BillShowParameter) formShowParameter);
        }
        // 初始化authAppId
        String authAppIdForFormPlugin = BillCommonService.getInstance().getAuthAppIdForFormPlugin(formShowParameter);
        // The resolved auth app id is written as both appId and the checkRightAppId custom param,
        // but only when the caller gave no app id. An explicit app id is left as it is, and
        // checkRightAppId is then not set here.
        if (WTCStringUtils.isEmpty(formShowParameter.getAppId())) {
            // 填充到appId
            formShowParameter.setAppId(authAppIdForFormPlugin);
            // 填充到checkRightAppId
            formShowParameter.setCustomParam("checkRightAppId", authAppIdForFormPlugin);
        }

        BillCommonService instance = BillCommonService.getInstance();
        // The tempdata custom param is passed to formRedirction with the whole event.
        // setReturnListVisible reads the same flag later to decide whether the return-list button
        // shows.
        String openFlag = (String) args.getFormShowParameter().getCustomParam("tempdata");
        instance.formRedirction(openFlag, args);

    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        // Data created by an API client or by web API model init keeps the org the caller
        // supplied, so no defaults are filled in.
        if (HRStringUtils.equals("api", RequestContext.get().getClient())) {
            return;
        }
        if (Boolean.TRUE.equals(getModel().getContextVariable("MODEL_INIT_BY_WEBAPI"))) {
            // webapi接口初始化
            return;
        }
        Object org = getModel().getValue("org");
        // An org is chosen only when the field is empty. If neither source below gives one, zero
        // is written.
        if (org == null) {
            // 未设置组织时赋默认组织
            long orgId = 0;
            // 优先使用列表选中的组织id
            String select_org_id = (String) getView().getFormShowParameter().getCustomParam("SELECT_ORG_ID");
            if (HRStringUtils.isNotEmpty(select_org_id)) {
                // SELECT_ORG_ID, the org selected on the list, wins over the permission lookup. It
                // is parsed as a decimal long, so "1001" becomes org 1001.
                orgId = Long.parseLong(select_org_id);
            } else {
                // 获取单据编辑授权组织
                String appId = BillCommonService.getInstance().getAuthAppIdForFormPlugin(getView().getFormShowParameter());
                if (WTCStringUtils.isNotEmpty(appId)) {
                    // If the lookup fails, the exception is logged and the org stays 0, so a new
                    // bill can still open.
                    try {
                        String entityId = WTCDynamicObjectUtils.getEntityId(getView());
                        orgId = HRAuthService.getInstance().getUserHasPerOrgId(entityId, appId);
                    } catch (Exception ex) {
                        LOG.warn("默认选中OrgId时发生异常，不赋值考勤管理组织", ex);
                    }
                }
            }
            getModel().setValue("org", orgId);
        }
        // For the from_ex open type, the org is taken again from the employee's attendance file
        // found for the record date. This can override the default chosen above.
        if ("from_ex".equals(getView().getFormShowParameter().getCustomParam("optype"))) {
            Object recordDateObj = getView().getFormShowParameter().getCustomParam("recorddate");
            Object employeeIdObj = getView().getFormShowParameter().getCustomParam("employee");
            Object isOpened = getView().getFormShowParameter().getCustomParams().getOrDefault("opened_form_ex", "false");
            // The lookup runs only when recorddate is a String and employee is a Long. It also
            // runs only once per page, guarded by opened_form_ex.
            if (recordDateObj instanceof String && employeeIdObj instanceof Long) {
                if (!"true".equals(isOpened)) {
                    try {
                        // recorddate must match yyyy-MM-dd HH:mm:ss. If parsing fails, the catch
                        // below logs it and the org stays as set above.
                        Date recordDate = WTCDateUtils.parseDate((String) recordDateObj, "yyyy-MM-dd HH:mm:ss");
                        AttFileQueryParam queryParam = new AttFileQueryParam();
                        queryParam.setEmployeeId((Long) employeeIdObj);
                        queryParam.setQueryDate(recordDate);
                        queryParam.setBeCurrent(false);
                        DynamicObject recordDateAttFileDyn = AttFileQueryServiceImpl.getInstance().queryOneAttFiles(queryParam);
                        if (recordDateAttFileDyn != null) {
                            getModel().setValue("org", recordDateAttFileDyn.get("org"));
                        }
                    } catch (Exception e) {
                        LOG.warn("WTCApplyTypeEdit.setDirectOpenFormParams initAttFileByDate error:{}", e.getMessage());
                    }
                }
            }
            // The marker is written and the show parameter is re-cached so that later new-data
            // events on this page skip the lookup. The marker is written even when the lookup was
            // skipped.
            getView().getFormShowParameter().setCustomParam("opened_form_ex", "true");
            getView().cacheFormShowParameter();
        }


    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // "0" tells BillUnifyService.setPersonInfo that the file has not changed. propertyChanged
        // passes "1" after a file switch.
        setPersonInfo("0");
    }

    @Override
    public void afterBindData(EventObject e) {
        // The order matters: custom buttons are built first, then the version check, which may
        // raise a prompt, then the visibility of the update and return-list buttons.
        super.afterBindData(e);
        //自定义单据按钮
        BillUnifyService.customBillButton(getView());
        // 检查并更新员工工档信息
        updateAttfileId();
        //是否隐藏单据变更按钮
        hideUpdateBillButton();
        // 非关联操作打开时隐藏返回列表按钮
        setReturnListVisible();
    }

    /**
     * 非关联操作打开时隐藏返回列表按钮
     */
    private void setReturnListVisible() {
        String billFlag = (String) getView().getFormShowParameter().getCustomParam("tempdata");
        // The button stays visible only when tempdata is exactly "tempdata". A missing param also
        // hides it.
        if (billFlag == null || !billFlag.equals("tempdata")) {
            getView().setVisible(Boolean.FALSE, "bar_returnlist");
        }
    }

    /**
     * 检查单据的员工工档信息是否是最新版本，如果不是则提示确认变更
     */
    private void updateAttfileId() {
        String billStatus = getModel().getDataEntity().getString("billstatus");
        BillShowParameter formShowParameter = (BillShowParameter) getView().getFormShowParameter();
        BillOperationStatus viewStatus = formShowParameter.getBillStatus();
        List<String> billStatusNeeds = Lists.newArrayList("A", "G");
        // Only bills with status A or G that were not opened for adding are checked. Any other
        // status, or a new bill, returns without a prompt.
        if (!billStatusNeeds.contains(billStatus) || viewStatus.equals(BillOperationStatus.ADDNEW)) {
            return;
        }
        // attfile holds the file's business id and attfilebasef7 the chosen version id.
        // propertyChanged keeps this pairing by mapping version ids to business ids.
        Long attfileBo = getModel().getDataEntity(true).getLong("attfile.id");
        Long attfileId = getModel().getDataEntity(true).getLong("attfilebasef7.id");
        // 查询员工工档是否是最新的
        BillCommonService service = new BillCommonService();
        UnifyBillApplyAttr unifyBillApplyAttr = new UnifyBillApplyAttr();
        // The entity, app id and field name are passed along so that getAttFileBoTop1 finds the
        // newest version under the same F7 authorization as the attfilebasef7 field.
        unifyBillApplyAttr.setAttFileF7AuthEntity(getView().getEntityId());
        unifyBillApplyAttr.setAttFileF7AuthAppId(BillCommonService.getInstance().getAuthAppIdForFormPlugin(getView()));
        unifyBillApplyAttr.setAttFileAuthField("attfilebasef7");
        DynamicObject attFileVersion = service.getAttFileBoTop1(attfileBo, unifyBillApplyAttr);
        // If no version is found there is nothing to compare, so the bill stays on its current
        // version without a prompt.
        if (attFileVersion == null) {
            return;
        }
        Long newAttfile = attFileVersion.getLong("id");
        if (!newAttfile.equals(attfileId)) {
            // The newest id goes into the page cache because confirmCallBack runs in a later
            // request. It reads the id back from the cache as a decimal string.
            getView().getPageCache().put("newAttfile", newAttfile.toString());
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("confirmUpdate", this);
            String message = ResManager.loadKDString("最新档案版本已发生变更，请确认变更。", "WTCBaseBillPlugin_13", "wtc-wtbs-formplugin",
                new Object[0]);
            // The prompt offers only OK. The callback id confirmUpdate routes its close to
            // confirmCallBack.
            getView().showConfirm(message, MessageBoxOptions.OK, confirmCallBackListener);
        }
    }

    /**
     * Handles the close of the version prompt. It reads back the id cached by updateAttfileId and,
     * for confirmUpdate, moves attfilebasef7 to that version.
     */
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String newAttfileStr = getView().getPageCache().get("newAttfile");
        Long newAttfile = Long.parseLong(newAttfileStr);
        if (HRStringUtils.equals(messageBoxClosedEvent.getCallBackId(), "confirmUpdate")) {
            // The flag is set before setValue because the propertyChanged handling for
            // attfilebasef7 reads it to decide whether attachments survive the switch.
            isChangeAttFileVersion = true;
            //把员工工档版本改成查询出来的最新值
            getModel().setValue("attfilebasef7", newAttfile);
        }
    }

    /**
     * 员工工档信息变更后，重新设置员工相关信息
     *
     * @param attFileIsChanged 是否员工工档信息变更
     */
    private void setPersonInfo(String attFileIsChanged) {
        // BillUnifyService.setPersonInfo receives only the view, so the changed flag is handed
        // over through the attFileIsChanged custom param.
        getView().getFormShowParameter().setCustomParam("attFileIsChanged", attFileIsChanged);
        BillUnifyService.setPersonInfo(getView());
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        //非申请类型单选时，组织和员工工档的变更不计入业务变更
        DynamicObject dataEntity = getModel().getDataEntity(true);
        boolean applyTypeRadio = dataEntity.getBoolean("applytyperadio");
        // When applytyperadio is false, edits to org and attfilebasef7 are cleared from the
        // business-changed state. Those edits alone then do not count as unsaved business changes
        // on close.
        if (!applyTypeRadio) {
            DataEntityState dataEntityState = dataEntity.getDataEntityState();
            IDataEntityType dataEntityType = dataEntity.getDataEntityType();
            DataEntityPropertyCollection properties = dataEntityType.getProperties();
            // Properties are looked up by their stored names org_id and attfilebasef7_id. A
            // property that is missing is skipped, so entities without these fields still close
            // normally.
            IDataEntityProperty iDataEntityProperty = properties.get("org_id");
            if (iDataEntityProperty != null) {
                dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
            }
            IDataEntityProperty attFileF7 = properties.get("attfilebasef7_id");
            if (attFileF7 != null) {
                dataEntityState.setBizChanged(attFileF7.getOrdinal(), false);
            }
        }
        //申请日期和单据状态的变更不计入业务变更
        IDataEntityType dataEntityType = dataEntity.getDataEntityType();
        DataEntityState dataEntityState = dataEntity.getDataEntityState();
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        // applydate and billstatus are cleared for every bill. A changed status on its own, for
        // example, does not count as a business change.
        IDataEntityProperty iDataEntityProperty = properties.get("applydate");
        if (iDataEntityProperty != null) {
            dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
        }
        IDataEntityProperty billStatusEntityProperty = properties.get("billstatus");
        if (billStatusEntityProperty != null) {
            dataEntityState.setBizChanged(billStatusEntityProperty.getOrdinal(), false);
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        //员工工档变更后，单据状态重置为暂存并刷新汇总
        if (HRStringUtils.equals(propertyName, "attfile")) {
            String billStatus = getModel().getDataEntity(true).getString("billstatus");
            // Switching the file on a bill whose status is not A sets the status back to A,
            // redraws the status field and recomputes the summary. A bill already in A is left as
            // it is.
            if (!HRStringUtils.equals("A", billStatus)) {
                getModel().setValue("billstatus", "A");
                getView().updateView("billstatus");
                super.setSummary();
            }
        }
        if (HRStringUtils.equals(propertyName, "attfilebasef7")) {
            DynamicObject dynamicObject = getModel().getDataEntity().getDynamicObject("attfilebasef7");
            if (dynamicObject != null) {
                // The selected object's primary key is the version id. It is mapped to its
                // business id, which is written into attfile.
                Long attFileVid = (Long) dynamicObject.getPkValue();
                List<Long> boids = AttFileF7Utils.batchQueryAttFileBoidByVid(Collections.singletonList(attFileVid));
                getModel().setValue("attfile", boids.get(0));
                // "1" makes person info be rebuilt for the newly chosen file.
                setPersonInfo("1");
            }

            // 手动切换员工工档时清空附件
            AttachmentPanel attachmentPanel = getView().getControl("attachmentpanel");
            // Attachments are cleared on every attfilebasef7 change, including when the field is
            // emptied, unless isChangeAttFileVersion is set.
            if (attachmentPanel != null && !isChangeAttFileVersion) {
                List<Map<String, Object>> attachmentDataList = attachmentPanel.getAttachmentData();
                for (Map<String, Object> attachmentData : attachmentDataList) {
                    attachmentPanel.remove(attachmentData);
                }
            }
            // Counts attfilebasef7 changes on this page through the cache. A missing value gives
            // 1, then 2, 3 and so on. Nothing in this class reads the count back.
            String attFileChangeCount = this.getPageCache().get("attfilebasef7_changecount");
            int changeCount = 1;
            if (HRStringUtils.isNotEmpty(attFileChangeCount)) {
                changeCount = Integer.parseInt(attFileChangeCount) + 1;
            }
            this.getPageCache().put("attfilebasef7_changecount", String.valueOf(changeCount));

        }
    }


    @Override
    public void registerListener(EventObject e) {
        // The person labels and "more" are routed to click, and tbmain toolbar items are routed to
        // beforeItemClick.
        super.addClickListeners("lab_selectperson"); //选择
        super.addClickListeners("lab_changeperson"); //变更
        super.addClickListeners("more");//更多点击
        this.addItemClickListeners("tbmain");
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String billOpenFrom = (String) formShowParameter.getCustomParam("billopenfrom");
        // Only bills opened from the list (billopenfrom "1") get a per-operation right check. A
        // failed check shows its message and cancels that toolbar item.
        if ("1".equals(billOpenFrom)) {
            String operationKey = evt.getOperationKey();
            String entityId = getView().getEntityId();
            Tuple<Boolean, String> tuple = BillUnifyService.checkBillRight(entityId, operationKey, getView());
            if (!tuple.getKey()) {
                getView().showErrorNotification(tuple.getValue());
                evt.setCancel(true);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        Control ctrl = (Control) evt.getSource();
        String key = ctrl.getKey();
        switch (key) {
            case "lab_selectperson": //选择
            case "lab_changeperson": { //变更
                //单击"选择申请人"/"变更申请人"，弹出员工工档基础资料下拉弹窗
                BasedataEdit personAddEdit = getView().getControl("attfilebasef7");
                // Both labels open the attfilebasef7 F7, so choosing a person goes through
                // propertyChanged like a manual edit.
                personAddEdit.click();
                break;
            }
            case "more":
                showForm();
                break;
        }
    }

    /**
     * Opens wtp_leaderlist using superior and department-head JSON cached under showSuperInfo and
     * showdepInfo. With both, the caption stays "more info" and the list is superior then
     * department. With only one, the caption names that one. With neither, the list is empty.
     */
    private void showForm() {
        FormShowParameter formShowParameter = new FormShowParameter();
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        openStyle.setShowType(ShowType.Floating);
        openStyle.setFloatingDirection(FloatingDirection.RightCenter);
        formShowParameter.setFormId("wtp_leaderlist");
        List<JSONObject> infoList = new ArrayList<>();
        String depStr = getView().getPageCache().get("showdepInfo");
        String superStr = getView().getPageCache().get("showSuperInfo");
        String caption = ResManager.loadKDString("更多信息", "BillUnifyService_2", "wtc-wtbs-formplugin",
            new Object[0]);
        if (!HRStringUtils.isEmpty(depStr) && !HRStringUtils.isEmpty(superStr)) {
            infoList.add(JSON.parseObject(superStr));
            infoList.add(JSON.parseObject(depStr));
        } else if (!HRStringUtils.isEmpty(superStr)) {
            caption = ResManager.loadKDString("直接上级", "BillUnifyService_0", "wtc-wtbs-business",
                new Object[0]);
            infoList.add(JSON.parseObject(superStr));
        } else if (!HRStringUtils.isEmpty(depStr)) {
            caption = ResManager.loadKDString("部门负责人", "BillUnifyService_1", "wtc-wtbs-business",
                new Object[0]);
            infoList.add(JSON.parseObject(depStr));
        }
        formShowParameter.setCaption(caption);
        // allInfo is passed as a single JSON array string, for example [] when neither cache entry
        // exists.
        formShowParameter.setCustomParam("allInfo", JSON.toJSONString(infoList));
        // The show type set last wins, so the form opens as a modal dialog.
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        getView().showForm(formShowParameter);

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        OperateOption option = operate.getOption();
        // When an option is present, the calling user and the same auth app id used when the form
        // opened are placed on it. The operation then carries the app id used for this form's
        // permission checks.
        if (option != null) {
            //设置操作调用者
            BillUnifyService.setOptionUserId(getView(), operate.getOption());
            // 设置校验权限的AppId
            option.setVariableValue("checkRightAppId", BillCommonService.getInstance().getAuthAppIdForFormPlugin(getView()));
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Only a successful result refreshes the form status. The show parameter is then re-cached
        // so later requests see the new state.
        if (operationResult != null && operationResult.isSuccess()) {
            //更新单据页面状态
            BillUnifyService.setBillFormStatus(getView());
            getView().cacheFormShowParameter();
        }
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // returnlist opens the list whether or not the operation succeeded.
        if (operateKey != null && operateKey.equals("returnlist")) {
            String formId = getView().getFormShowParameter().getFormId();
            showList(formId);
        }
    }

    /**
     * Opens bos_list in a new main tab for the bill's entity, with the page id formed as this page
     * id, "_", then the form id. A change-bill form id is mapped back to its own entity first.
     */
    private void showList(String formId) {
        if (formId != null) {
            FormShowParameter formShowParameter = getView().getFormShowParameter();
            ListShowParameter listShowParameter = new ListShowParameter();
            listShowParameter.setFormId("bos_list");
            listShowParameter.setBillFormId(getSelfEntityId(formId));
            listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            String pageId = formShowParameter.getPageId() + "_" + formId;
            listShowParameter.setPageId(pageId);
            WtbsBusinessUtils.openTargetFormView(getView(), listShowParameter, formShowParameter.getAppId());
        }
    }

    /**
     * Scans BillTypeEntityEnum in order. The first entry whose change-entity id equals the
     * argument gives its own entity id. An id that matches no entry is returned unchanged.
     */
    private String getSelfEntityId(String changeBillId) {
        BillTypeEntityEnum[] billTypeEntityEnums = BillTypeEntityEnum.values();
        for (BillTypeEntityEnum billTypeEntityEnum : billTypeEntityEnums) {
            if (billTypeEntityEnum.getSelfChangeEntityId().equals(changeBillId)) {
                return billTypeEntityEnum.getSelfEntityId();
            }
        }
        return changeBillId;
    }


    /**
     * 隐藏单据变更按钮
     */
    private void hideUpdateBillButton() {
        String hideFlag = (String) getView().getFormShowParameter().getCustomParam("wtcbill_hasright");
        String keep2024r4beforeState =
            (String) getView().getFormShowParameter().getCustomParam("wtc_bill_hide_update_keep2024r4beforeState");
        Object billOpenFrom = getView().getFormShowParameter().getCustomParam("billopenfrom");
        // updatebill is hidden only when wtcbill_hasright is "1", no billopenfrom value is
        // present, and the keep-before-state param is not "true". If any of these fails, the
        // button keeps its bound visibility.
        if (StringUtils.equals(hideFlag, "1") && billOpenFrom == null
            && !StringUtils.equals(keep2024r4beforeState, "true")) {
            getView().setVisible(false, "updatebill");
        }
    }

    /**
     * 处理单据的状态
     *
     * @param showParameter 单据参数
     */
    private void preOpenForm(BillShowParameter showParameter) {
        //校验开关，如果关了则不进行处理
        boolean checkBillBusTypeOnOp = BillCommonService.getInstance().isCheckBillBusTypeOnOp();
        // Each early return keeps the requested status. This happens when the switch is off, the
        // bill was not opened from the list, the bill is new, there is no creator param, or the
        // current user is the creator.
        if (!checkBillBusTypeOnOp) {
            return;
        }
        //仅处理从单据列表打开的情况
        String billOpenFrom = (String) showParameter.getCustomParam("billopenfrom");
        if (!"1".equals(billOpenFrom)) {
            return;
        }
        //单据操作状态为新增
        BillOperationStatus billStatus = showParameter.getBillStatus();
        if (BillOperationStatus.ADDNEW == billStatus) {
            return;
        }

        //单据创建人为无效值
        String creator = (String) showParameter.getCustomParam("creator");
        if (HRStringUtils.isEmpty(creator)) {
            return;
        }
        // 非单据创建人
        long currentUserId = RequestContext.get().getCurrUserId();
        // creator must be a numeric user id. With creator "42" and current user 42, the bill stays
        // in the requested mode.
        long creatorId = Long.parseLong(creator);
        if (currentUserId == creatorId) {
            return;
        }
        // 单据状态为A或G时改为查看(注意：单据状态:BillOperationStatus vs 单据操作:OperationStatus)
        String status = (String) showParameter.getCustomParam("billstatus");
        // Both the bill status and the operation status are set to VIEW, so a non-creator sees a
        // status A or G bill read-only. Other statuses keep the requested mode.
        if (HRStringUtils.equals(status, "A")
            || HRStringUtils.equals(status, "G")) {
            showParameter.setBillStatus(BillOperationStatus.VIEW);
            showParameter.setStatus(OperationStatus.VIEW);
        }
    }


}
