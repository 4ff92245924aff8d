/*
 * Hosts a condition editor for a date range record. Before binding, it opens a child form inside
 * the daterangeflex container, caches that child's page id and loads the stored condition JSON for
 * this record into it. Before save-like operations, it reads the JSON back from the child, checks
 * it and passes it on as the dataJson option variable. After every operation, it reloads the
 * stored conditions and sets the child's status and page state. The cached childpageId links all
 * these steps, and removing it on new makes the next bind open a fresh child form.
 */
package kd.wtc.wtbs.formplugin.web;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisPageEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.business.rulecontrol.RuleConditionService;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 日期范围plugin
 */
public final class WTCDateRangeEdit extends HRDataBaseEdit {
    /**
     * One service per plugin instance; every use first rebinds it to the current child view with
     * setView before reading or writing the condition.
     */
    private RuleConditionService ruleConditionService = RuleConditionService.getInstance("customcontrolapdaterange");
    private static final Log LOG = LogFactory.getLog(WTCDateRangeEdit.class);
    /**
     * Shared across instances; reads wtbd_daterange rows whose conditions field holds the
     * condition JSON, matched by metanumber and basedataid.
     */
    private static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_daterange");
    private static final String appId = AppMetadataCache.getAppInfo("wtp").getId();
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // A cached child page id means the child form is already shown on this page, so later
        // binds skip opening and loading it again.
        String childpageId = getPageCache().get("childpageId");
        if(childpageId!=null)
        {
            return;
        }
        String metanumber = getModel().getDataEntity().getDataEntityType().getName();
        FormShowParameter formShowParameter = new FormShowParameter();
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // The id comes from the custom param id when present, else from the entity id; a zero
        // result falls back to the entity's boid.
        Long basedataid = getCurrentDataId(customParams);
        if (basedataid == null || basedataid == 0) {
            basedataid = (Long) getModel().getDataEntity().getLong("boid");
        }

        Boolean isCopy = (Boolean) customParams.get("iscopy");
        String option = (String) customParams.get("option");
        // When copying, unless option is insertdata_his, conditions are loaded for the show
        // parameter's pkId if that pkId is non-zero.
        if (isCopy != null && isCopy && !HRStringUtils.equals("insertdata_his", option)){
            BillShowParameter showParameter = (BillShowParameter) this.getView().getFormShowParameter();
            if (showParameter.getPkId() != null && ((Long)showParameter.getPkId()).longValue() != 0L){
                basedataid = (Long)showParameter.getPkId();
            }
        }

        // 新版本页面不加载已有条件
        HisPageEnum hisPage = WTCHisService.getHisPage(this.getView().getFormShowParameter());
        if (HisPageEnum.NEW_VERSION_PAGE == hisPage){
            // Zero skips the query below, so no stored condition is pushed into the child.
            basedataid = 0L;
        }

        formShowParameter.setStatus(getFormStatus());
        DynamicObject dynamicObject = null;
        if (basedataid != null&&basedataid!=0) {
            dynamicObject = serviceHelper.queryOne("conditions", new QFilter[]{new QFilter("metanumber", "=", metanumber),
                    new QFilter("basedataid", "=", basedataid)});
        }
        formShowParameter.setFormId("wtbd_daterangeform");
        formShowParameter.getOpenStyle().setTargetKey("daterangeflex");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // showForm must run before the page id is read and cached, because getTargetConditionView
        // looks the child up by that id.
        this.getView().showForm(formShowParameter);
        String pageId = formShowParameter.getPageId();
        getPageCache().put("childpageId",pageId);
        Map<String, String> replaceMap = Maps.newHashMapWithExpectedSize(2);
        replaceMap.put("daterange.wtbd_daterangestd","daterange.wtbd_stddaterange");
        // The replace map is set on every first bind, whether or not a stored condition row
        // exists.
        ruleConditionService.setView(getTargetConditionView()).setReplaceText(replaceMap);
        // Stored conditions are pushed only when a row matched; otherwise nothing is set on the
        // child.
        if (dynamicObject != null){
            ruleConditionService.setView(getTargetConditionView()).setValue(dynamicObject.getString("conditions"));
        }
    }

    /**
     * A String id is parsed with Long.parseLong, so a non-numeric string throws
     * NumberFormatException; any other type keeps the entity id.
     */
    private long getCurrentDataId(Map<String, Object> customParams) {
        long id = getModel().getDataEntity().getLong("id");
        Object currentDataId = customParams.get("id");
        if (currentDataId instanceof Long) {
            id = (Long) currentDataId;
        } else if (currentDataId instanceof String) {
            id = Long.parseLong((String) currentDataId);
        }
        return id;
    }

    /**
     * Resolves the child view from the cached page id, so it depends on beforeBindData having
     * shown the child form first.
     */
    private IFormView getTargetConditionView() {
        String pageId = getPageCache().get("childpageId");
        return getView().getView(pageId);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        if (evt.getSource() instanceof AbstractOperate ){
            AbstractOperate op = (AbstractOperate) evt.getSource();
            String operateKey = op.getOperateKey();
            String conditionJson;
            switch (operateKey) {
                case "new":
                    // Dropping the cached id lets the next beforeBindData open and load a fresh
                    // child form for the new record.
                    getPageCache().remove("childpageId");
                    break;
                case "save":
                case "submit":
                case "audit":
                case "submitandaudit":
                case "confirmchange":
                case "confirmchangenoaudit":
                case "disable":
                case "enable":
                    // Each of these operations reads the current condition JSON from the child;
                    // validCondition may cancel evt, yet the JSON is still set as the dataJson
                    // option variable.
                    conditionJson = ruleConditionService.setView(getTargetConditionView()).getValue();
                    validCondition(this.getView(), evt, conditionJson);
                    FormOperate formOperate = (FormOperate) evt.getSource();
                    formOperate.getOption().setVariableValue("dataJson",conditionJson);
                default:
            }

        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        // For new, the child condition is cleared and the child is refreshed before the reload
        // below.
        if (HRStringUtils.equals("new",operateKey)){
            ruleConditionService.setView(getTargetConditionView()).clear();
            String pageId = getPageCache().get("childpageId");
            IFormView view = getView().getView(pageId);
            getView().sendFormAction(view);
            this.getView().updateView(pageId);
        }
        // Runs after every operation: the stored condition for this metanumber and boid is
        // reloaded and shown in the child when a row exists.
        QFilter qFilter = new QFilter("metanumber","=",getModel().getDataEntity().getDataEntityType().getName());
        qFilter.and("basedataid","=",getModel().getDataEntity().getLong("boid"));
        DynamicObject conditionDy = serviceHelper.loadOne("conditions", qFilter.toArray());
        if (conditionDy!=null) {
            ruleConditionService.setView(getTargetConditionView()).setValue(conditionDy.getString("conditions"));
        }
        String pageId = getPageCache().get("childpageId");
        IFormView view = getView().getView(pageId);
        // The child status and the lock-based page state both come from getFormStatus(operateKey);
        // the form action is then sent and the child page refreshed.
        view.setStatus(getFormStatus(operateKey));
        setFormStatus(getFormStatus(operateKey).getValue());
        getView().sendFormAction(view);
        this.getView().updateView(pageId);
    }

    private void setFormStatus(int status) {
        String pageId = getPageCache().get("childpageId");
        // The lock string of the targetconditionap control decides: if it names the current
        // status, the editor goes to VIEW, otherwise to EDIT.
        TargetCondition targetCondition = (TargetCondition) getView().getView(pageId).getControl("targetconditionap");
        if (isLock(status,targetCondition.getLock())) {
            ruleConditionService.setView(getTargetConditionView()).setPageState("VIEW");
        } else {
            ruleConditionService.setView(getTargetConditionView()).setPageState("EDIT");
        }
    }

    /**
     * Matching is by substring. For example, a status equal to the BillOperationStatus.EDIT value
     * with lock "new,edit" gives true, while the same lock with the VIEW value gives false. An
     * empty lock never locks.
     */
    private boolean isLock(int status, String lock) {
        if(StringUtils.isEmpty(lock)) {
            return false;
        }
        return (BillOperationStatus.ADDNEW.getValue()==status&&lock.contains("new"))||
                (BillOperationStatus.EDIT.getValue()==status&&lock.contains("edit"))||
                (BillOperationStatus.VIEW.getValue()==status&&lock.contains("view"))||
                (BillOperationStatus.SUBMIT.getValue()==status&&lock.contains("submit"))||
                (BillOperationStatus.AUDIT.getValue()==status&&lock.contains("audit"));
    }

    /**
     * Returns false at once, with a tip and a cancel, if the JSON contains is_or_isSub. Otherwise
     * the return value reflects only the RuleValidateUtil result; validConditions can still cancel
     * args without changing it. Empty JSON skips the first check and goes straight to rule
     * validation.
     */
    public static boolean validCondition(IFormView view, BeforeDoOperationEventArgs args, String conditionJson) {

        if (HRStringUtils.isNotEmpty(conditionJson)){
            // 日期范围不支持条件：等于/...的下级
            if (conditionJson.contains("is_or_isSub")){
                view.showTipNotification(ResManager.loadKDString("日期范围暂不支持“等于/...的下级”，请选择其他选项。", "WTCSimpleDateRangeEdit_3", "wtc-wtbs-formplugin",
                        new Object[0]));
                args.setCancel(true);
                return false;
            }
        }
        RuleValidateInfo info = RuleValidateUtil.validCondition(conditionJson);
        validConditions(view, conditionJson, args);
        return showErrorNotification(view, args, info);
    }

    /**
     * Acts only when the JSON mentions datetypepattern. JSON that fails to deserialize is logged
     * and passes without a cancel, as does a missing condition list.
     */
    private static void validConditions(IFormView view, String conditionJson, BeforeDoOperationEventArgs args) {
        if (HRStringUtils.isNotEmpty(conditionJson) && conditionJson.contains("datetypepattern")){
            AccessDto accessDto = null;
            try {
                accessDto=SerializationUtils.fromJsonString(conditionJson, AccessDto.class);
            } catch (Exception e) {
                LOG.warn("JsonProcessingException:", e);
            }
            if (accessDto==null){
                return;
            }
            List<ConditionDto> conditionList = accessDto.getConditionList();
            if (conditionList == null){
                return;
            }
            // Counts conditions whose param contains datetypepattern. For example, two such
            // conditions, both using ==, give a count of 2, so the duplicate tip is shown and args
            // is cancelled.
            int count = 0;
            for (ConditionDto dto : conditionList){
                if (HRStringUtils.isNotEmpty(dto.getParam()) && dto.getParam().contains("datetypepattern")){
                    count ++;
                    // “日期类型时段”运算符仅支持 “等于”
                    if (!dto.getOperators().equals("==")){
                        args.setCancel(true);
                        view.showTipNotification(ResManager.loadKDString("“日期类型时段”仅支持运算符:“等于”。", "WTCDateRangeEdit_0", "wtc-wtbs-formplugin",
                                new Object[0]));
                    }
                }
            }
            if (count > 1){
                args.setCancel(true);
                view.showTipNotification(ResManager.loadKDString("请勿重复使用条件：“日期类型时段”。", "WTCDateRangeEdit_2", "wtc-wtbs-formplugin",
                        new Object[0]));
            }
        }
    }

    /**
     * On failure, args is cancelled when given. If the messages include the configure-condition
     * text, the list is replaced in place by the select-date-range text, which also becomes the
     * cancel message. The joined list is shown as a tip in every failing case.
     */
    private static boolean showErrorNotification(IFormView view, BeforeDoOperationEventArgs args, RuleValidateInfo info) {
        if (!info.isSuccess()) {
            List<String> msgList = info.getMsgList();
            if (args != null) {
                args.setCancel(true);
                if (msgList.contains(ResManager.loadKDString("请配置条件部分", "WTCDateRangeEdit_3", "wtc-wtbs-formplugin",
                        new Object[0]))) {
                    msgList.clear();
                    msgList.add(ResManager.loadKDString("请选择日期范围", "WTCDateRangeEdit_4", "wtc-wtbs-formplugin",
                            new Object[0]));
                    args.setCancelMessage(String.join(",", msgList));
                }
            }
            view.showTipNotification(String.join(",", msgList));
        }
        return info.isSuccess();
    }

    /**
     * Maps the record status: A gives EDIT, B and C give VIEW, and any other value gives ADDNEW.
     * Revise version and change pages force EDIT. Used when the child form is first opened.
     */
    private OperationStatus getFormStatus() {
        String status = getModel().getDataEntity().getString("status");
        HisPageEnum hisPage = WTCHisService.getHisPage(this.getView().getFormShowParameter());
        OperationStatus formStatus;
        switch (status) {
            case "A":
                formStatus = OperationStatus.EDIT;
                break;
            case "B":
                formStatus = OperationStatus.VIEW;
                break;
            case "C":
                formStatus = OperationStatus.VIEW;
                break;
            default:
                formStatus = OperationStatus.ADDNEW;
                break;
        }
        if (HisPageEnum.REVISE_VERSION_PAGE == hisPage || HisPageEnum.CHANGE_PAGE == hisPage){
            formStatus = OperationStatus.EDIT;
        }
        return formStatus;
    }

    /**
     * Uses the same mapping as getFormStatus(), but only the revise version page forces EDIT, and
     * on that page save gives VIEW. For example, status B on a change page stays VIEW, while
     * status B on a revise version page after save is VIEW and after submit is EDIT.
     */
    private OperationStatus getFormStatus(String operation) {
        String status = getModel().getDataEntity().getString("status");
        HisPageEnum hisPage = WTCHisService.getHisPage(this.getView().getFormShowParameter());
        OperationStatus formStatus;
        switch (status) {
            case "A":
                formStatus = OperationStatus.EDIT;
                break;
            case "B":
                formStatus = OperationStatus.VIEW;
                break;
            case "C":
                formStatus = OperationStatus.VIEW;
                break;
            default:
                formStatus = OperationStatus.ADDNEW;
                break;
        }
        if (HisPageEnum.REVISE_VERSION_PAGE == hisPage){
            formStatus = OperationStatus.EDIT;
        }

        if (HisPageEnum.REVISE_VERSION_PAGE == hisPage &&  operation.equals("save")){
            formStatus = OperationStatus.VIEW;
        }
        return formStatus;
    }
}
