/*
 * Swaps built-in condition controls on a form for custom rule-condition controls, fills them with
 * data and handles the events they send back. On bind, the scene configuration is cached once per
 * view, then initControl shows each matching custom control, hides the original and pushes its
 * value, operators, expression, parameters and page state through bindData. customEvent caches
 * values, opens an F7 list whose callback id is decoded in closedCallBack, opens an expression
 * viewer, and syncs the "ruledate" field with a control's date. The page-cache flag
 * "ruledate_value_is_set" links customEvent and propertyChanged. Saves are re-checked, and
 * cancelled when controls had to be rebuilt.
 */
package kd.wtc.wtbs.formplugin.web.rulecontrol;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.constants.history.HisPageEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.business.rulecontrol.RuleConditionService;
import kd.wtc.wtbs.business.rulecontrol.RuleCusCacheService;
import kd.wtc.wtbs.business.rulecontrol.RuleCusControlF7Service;
import kd.wtc.wtbs.business.rulecontrol.RuleCusControlHelper;
import kd.wtc.wtbs.business.rulecontrol.RuleCusControlService;
import kd.wtc.wtbs.business.rulecontrol.RuleOperatorsTypeService;
import kd.wtc.wtbs.business.rulecontrol.entity.RuleControlCfgInfo;
import kd.wtc.wtbs.common.rulecontrol.RuleCusControlConstants;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;

/**
 * WTC-自定义条件规则控件-固化控件入口
 */
public final class RuleCusControlPlugin extends HRDataBaseEdit implements RuleCusControlConstants {
    /**
     * Receives warnings when a date fails to parse in the date-format event and when an F7 list
     * cannot be opened.
     */
    private static final Log LOG = LogFactory.getLog(RuleCusControlPlugin.class);

    /**
     * 查询日期类型入参，设置日期控件格式
     */
    private static final String ACTION_SHOWDATE = "showDate";

    /**
     * Forwards a user edit of "ruledate" to the custom control that last sent a date-format event,
     * so both show the same day.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String propKey = args.getProperty().getName();
        if ("ruledate".equals(propKey)) {
            // The flag is one-shot: customEvent sets it just before writing ruledate itself. The
            // change that write fires is swallowed here, so the date is not echoed back to the
            // control that supplied it.
            final String setDateFormatCache = this.getPageCache().get("ruledate_value_is_set");
            if ("true".equals(setDateFormatCache)) {
                this.getPageCache().remove("ruledate_value_is_set");
                return;
            }
            // Only the first change entry is read; an empty change set or a cleared date both end
            // here, so clearing ruledate is never forwarded.
            Object newValue = WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).isPresent() ? WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).get().getNewValue() : null;
            if (newValue == null) {
                return;
            }

            // Casts directly to Date, so ruledate must be a date field; the value is sent on as a
            // day-only "yyyy-MM-dd" string.
            final Date date = (Date) newValue;
            final String dateStr = WTCDateUtils.date2Str(date, "yyyy-MM-dd");
            // This key is stored by the last "setDateFormat" event in customEvent; with several
            // date controls, the most recent sender gets the update.
            final String key = RuleCusCacheService.getShowDateControlKey(this.getView());
            RuleConditionService.getInstance(key).setView(this.getView()).setDate(dateStr);

        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);

        // 初始化条件使用场景
        boolean useCfgInited = RuleCusCacheService.isUseCfgInited(this.getView());
        // Scene configuration is loaded into the cache only once per view; later binds reuse it,
        // and beforeDoOperation reloads it when rules change.
        if (!useCfgInited) {
            RuleCusCacheService.initSceneUseCfg(this.getView());
        }

        // 初始化规则条件控件
        initControl(this.getView());
    }


    /**
     * Dispatches on the event name from the custom control; names other than the four handled here
     * are ignored.
     */
    @Override
    public void customEvent(CustomEventArgs args) {
        super.customEvent(args);
        String eventName = args.getEventName();

        // 设置Value
        if ("setValue".equals(eventName)) {

            // 转换控件传入的值后缓存
            RuleCusCacheService.cacheControlValue(this.getView(), args.getKey(), RuleCusControlService.getConvertArgValue(getView().getEntityId(), args.getEventArgs()));

        } else if ("openParamF7".equals(eventName)) {
            // 打开自定义控件目标字段的F7
            openParamF7(args, RuleCusControlHelper.getCreateOrgId(this.getView()));

        } else if ("openExpressView".equals(eventName)) {
            // Passes the control's raw event arguments to a read-only expression viewer.
            this.openExpressView(args);

            // 查询日期的系统控件
        } else if ("setDateFormat".equals(eventName)) {
            // The parsed request carries "paramValue" (the control's date) and "dateFormat", which
            // setDateFormat uses.
            JSONObject requestParams = RuleCusControlService.getRequestParams(args.getEventArgs());
            IDataModel model = this.getModel();
            DynamicObject dataEntity = model.getDataEntity();

            // 参数日期与规则日期不一致时，同步规则日期的值
            if (dataEntity.containsProperty("ruledate")) {
                // Parsing happens inside the try so a bad date string only logs a warning; the
                // format update and key caching below still run.
                try {

                    final Date date = model.getDataEntity().getDate("ruledate");
                    // The stored date is passed through WTCDateUtils.getZeroDate before
                    // comparison, while the parameter is parsed with a day-only pattern.
                    final Date oldDate = date == null ? null : WTCDateUtils.getZeroDate(date);

                    final String paramValue = requestParams.getString("paramValue");
                    final Date paramDate = HRStringUtils.isEmpty(paramValue) ? null : WTCDateUtils.parseDate(paramValue, "yyyy-MM-dd");
                    // True when both dates are null, when the parameter is null, or when they are
                    // equal; only a non-null parameter that differs from the stored date triggers
                    // a write.
                    final boolean noSetRuleDateValue = oldDate == paramDate || paramDate == null || paramDate.equals(oldDate);

                    if (!noSetRuleDateValue) {
                        // The flag must be set before setValue so that the propertyChanged call
                        // this write triggers returns early. setDataChanged(false) keeps the sync
                        // from marking the form as modified.
                        this.getPageCache().put("ruledate_value_is_set", "true");
                        this.getModel().setValue("ruledate", paramDate);
                        this.getModel().setDataChanged(false);
                    } else {
                        // 参数日期为空时，清空规则日期
                        if (paramDate == null) {
                            // Clearing does not set the flag, but propertyChanged already returns
                            // on a null new value, so nothing is echoed.
                            this.getModel().setValue("ruledate", null);
                        }
                    }

                } catch (Exception ex) {
                    // Logged only; the form stays usable with the previous ruledate value.
                    LOG.warn("RuleCusControlPlugin.customEvent 时间格式化错误", ex);
                }
            }

            // Runs even when the form has no ruledate field, so the control still gets its date
            // format.
            setDateFormat(args, requestParams);

            // Caching this key is what lets propertyChanged route later ruledate edits to this
            // control.
            final String key = args.getKey();
            RuleCusCacheService.cacheShowDateControlKey(this.getView(), key);
        }
    }

    /**
     * After a successful "change" operation on a history page, every custom control is switched
     * between view and edit to match the lock state.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if (operationResult != null && operationResult.isSuccess()) {
            String operateKey = afterDoOperationEventArgs.getOperateKey();

            // 操作历史数据页面
            if ("change".equals(operateKey)) {

                // 更新参与页面状态
                boolean isView = WTCHisService.isLock(this.getView());
                // Every control key known to the cache is updated, including controls hidden by
                // initControl.
                List<String> allControlKey = RuleCusCacheService.getAllControlKey(this.getView());
                for (String key : allControlKey) {
                    RuleConditionService.getInstance(key).setView(this.getView()).setPageState(isView ? "view" : "edit");
                }

            }
        }
    }

    /**
     * Handles F7 callbacks whose action id was built in openParamF7 as
     * key.callbackName.index.entityNumber, split on dots.
     */
    @Override
    public void closedCallBack(final ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        final String[] params = closedCallBackEvent.getActionId().split("\\.");

        // 控件Key.打开参数F7回调方式.控件index.实体编号
        if (params.length == 4) {
            // A callback id with exactly four parts but another second part is ignored, as are ids
            // with any other number of parts.
            final String callbackName = WTCCollectionIndexUtil.getEleFromArr(params, 1).isPresent() ? WTCCollectionIndexUtil.getEleFromArr(params, 1).get() : "";
            if (callbackName.equals("openConditionTargetF7CallBack")) {

                // 获取参数F7的回调值
                final Map<String, Object> f7CallBackParamsMap = RuleCusControlF7Service.getF7CallBack(closedCallBackEvent);

                // 更新自定义控制的数据
                RuleCusControlService.updateControlData(this.getView(), params[0], "paramValue", f7CallBackParamsMap);
            }
        }
    }

    /**
     * Groups the cached configurations by custom control number and resolves one active
     * configuration per group, using the rule id read from the view.
     */
    private void initControl(IFormView view) {
        // 条件控制项
        List<RuleControlCfgInfo> ruleControlCfgInfos = RuleCusCacheService.getSceneUseCfg(view);
        // Several configurations can share one custom control; grouping lets each control be
        // decided once.
        Map<String, List<RuleControlCfgInfo>> groupedByWtcControl = ruleControlCfgInfos.stream().collect(Collectors.groupingBy(RuleControlCfgInfo::getWtcControlNumber));

        // 对每个组的值进行处理
        groupedByWtcControl.forEach((wtcControlNumber, ctInfos) -> {
            // 移除disable的控制
            List<RuleControlCfgInfo> enabledCtInfos = ctInfos.stream().filter(RuleControlCfgInfo::isEnable).collect(Collectors.toList());

            // The rule id found for this control is passed to the cache lookup, which picks among
            // the enabled configurations.
            final String ruleId = RuleCusControlHelper.fetchRuleIdFormExpression(view, wtcControlNumber);

            // A null match leaves that control's visibility untouched by this branch.
            final RuleControlCfgInfo matchedCfgInfo = RuleCusCacheService.getRuleControlCfgInfo(view, wtcControlNumber, ruleId, enabledCtInfos);
            if (null != matchedCfgInfo) {
                // 显示自定义控制控件
                view.setVisible(Boolean.TRUE, matchedCfgInfo.getWtcControlNumber());

                // 隐藏原始的控制控件
                view.setVisible(Boolean.FALSE, matchedCfgInfo.getHrControlNumber());

                // 刷新界面
                bindData(matchedCfgInfo, view);
            }

            // 设置为disable的配置，需要显示原始控件，隐藏自定义控件
            ctInfos.stream().filter(item -> !item.isEnable()).forEach(o -> {
                // 隐藏自定义控制控件
                view.setVisible(Boolean.FALSE, o.getWtcControlNumber());

                // 显示原始的控制控件
                view.setVisible(Boolean.TRUE, o.getHrControlNumber());

            });
        });


    }

    /**
     * Builds the full payload for one custom control and sends it in a single update, then marks
     * the control as initialised in the cache.
     */
    private void bindData(RuleControlCfgInfo cfgInfo, IFormView view) {
        final long createOrgId = RuleCusControlHelper.getCreateOrgId(view);
        Map<String, Object> data = Maps.newHashMapWithExpectedSize(16);
        // Tells the front-end that this payload is an initial load rather than a user change.
        data.put("initing", "true");
        String key = cfgInfo.getWtcControlNumber();
        RuleConditionService instance = RuleConditionService.getInstance(key).setView(view);
        // The stored condition is a JSON string; it feeds the displayed value, the expression text
        // and the parameter lookup.
        String conditionValue = instance.getValue();
        data.put("value", RuleCusControlHelper.convertDisplayData2Locale(conditionValue));
        data.put("comparisonOpt", getComparisonOperatorsMap(key));
        data.put("conditionExpress", getConditionExpress(conditionValue));
        data.put("hideButton", Boolean.FALSE);
        data.put("defaultRows", cfgInfo.getDefaultRows());
        data.put("showDeleteOnlyOneRow", cfgInfo.isOnlyOneShowDelete());
        data.put("showValueType", cfgInfo.isShowValueTypeColumn());
        // Page state comes from this plugin's own view, even when bindData runs for a child view
        // passed in from processChildViewSave.
        final boolean isView = WTCHisService.isLock(this.getView());
        final String pageStatus = isView ? "view" : "edit";
        data.put("pageState", pageStatus);

        long sceneId = cfgInfo.getSceneId();
        DynamicObjectCollection inputParams = RuleCusControlService.querySceneInputParams(sceneId);

        // 场景入参
        if (!CollectionUtils.isEmpty(inputParams)) {
            data.put("param", getInputParam(inputParams, createOrgId, conditionValue));
            data.put("valueParam", new HashMap<>(0));
        }

        // 自定义的逻辑类型
        final List<String> cusAssignLogicType = RuleCusCacheService.getCusAssignLogicType(view, key);
        // Custom logic types are included only when the cache holds a non-empty list for this
        // control.
        if (WTCCollections.isNotEmpty(cusAssignLogicType)) {
            data.put("cusAssignLogicType", cusAssignLogicType);
        }

        // 更新数据
        RuleCusControlService.updateControlData(view, key, data);

        // 缓存初始化的状态
        RuleCusCacheService.cacheInitStatus(view, key, true);

    }

    /**
     * 打开目标字段F7
     */
    private void openParamF7(final CustomEventArgs args, final long createOrgId) {
        // The event arguments are JSON with at least "index" and "entityNumber"; the same map is
        // used to build the list parameter.
        final String eventArgs = args.getEventArgs();
        final Map<String, Object> map = (Map<String, Object>) JSON.parseObject(eventArgs, Map.class);

        final ListShowParameter openF7Parameter = RuleCusControlF7Service.getOpenF7Parameter(map);
        // -1 from getCreateOrgId means there is no create org, so the list keeps its default org
        // filter.
        if ((-1L != createOrgId)) {
            openF7Parameter.setUseOrgId(createOrgId);
        }
        final String key = args.getKey();
        // String.valueOf turns a missing index into the text "null" rather than failing.
        final String index = String.valueOf(map.get("index"));
        final String entityNumber = (String) map.get("entityNumber");
        // The four parts here must stay in step with the parsing in closedCallBack, which expects
        // exactly four parts and the second one as the callback name.
        openF7Parameter.setCloseCallBack(new CloseCallBack(this, RuleCusControlService.getActionId(new String[]{key, "openConditionTargetF7CallBack", index, entityNumber})));
        try {
            this.getView().showForm(openF7Parameter);
        } catch (KDException exc) {
            // The message names the entity that failed; the failure is shown to the user and
            // logged instead of being rethrown.
            final String errMsg = ResManager.loadKDString("打开实体%s列表异常。", "RuleCusControlPlugin_0", "wtc-wtbs-formplugin", entityNumber);
            this.getView().showErrorNotification(errMsg);
            LOG.warn(errMsg, exc);
        }
    }

    /**
     * Opens "wtbd_ruleexpressview" as a modal, view-only form with rights already granted and
     * licence checks skipped.
     */
    private void openExpressView(CustomEventArgs args) {
        FormShowParameter bill = new FormShowParameter();
        bill.setStatus(OperationStatus.VIEW);
        bill.setFormId("wtbd_ruleexpressview");
        bill.getOpenStyle().setShowType(ShowType.Modal);
        bill.setHasRight(true);

        String eventArgs = args.getEventArgs();
        bill.setCustomParam("conditions", eventArgs);

        bill.setCustomParam("isIgnoreLicense", Boolean.TRUE);
        this.getView().showForm(bill);
    }

    private void setDateFormat(CustomEventArgs args, JSONObject requestParams) {
        // An empty "dateFormat" falls back to day-only "yyyy-MM-dd".
        String dateFormat = requestParams.getString("dateFormat");
        if (StringUtils.isEmpty(dateFormat)) {
            dateFormat = "yyyy-MM-dd";
        }

        // 更新控件日期控件显示格式
        updateRuleDateFormat(dateFormat);

        // 更新自定义条件内部的数据前端也需要日期格式显示
        RuleCusControlService.updateControlData(this.getView(), args.getKey(), ACTION_SHOWDATE, Boolean.TRUE);
    }

    /**
     * 获取操作符
     */
    private Map<String, List<Map<String, String>>> getComparisonOperatorsMap(final String key) {
        // 获取自定义条件控件可用的操作符
        Map<String, List<Map<String, String>>> operatorsMap = RuleCusCacheService.getCusComparisonOperators(this.getView(), key);
        // Controls with no operators configured in the cache get the full default set.
        if (CollectionUtils.isEmpty(operatorsMap)) {
            operatorsMap = RuleOperatorsTypeService.getComparisonOperatorsMap();
        }

        return operatorsMap;
    }

    /**
     * 构建输入参数，补充名称字段
     */
    private List<Map<String, String>> getInputParam(final DynamicObjectCollection inputParams, final long createOrgId, String conditionValue) {
        // Delegates fully; the org id and condition value are passed on unchanged.
        return RuleCusControlService.getInputParam(inputParams, createOrgId, conditionValue);
    }

    /**
     * 获取表达式
     */
    private Map<String, String> getConditionExpress(String conditionValue) {
        // Always returns a map with a "value" key; an empty condition gives "" instead of
        // deserialising nothing.
        Map<String, String> conditionExpress = Maps.newHashMapWithExpectedSize(2);
        if (StringUtils.isNotEmpty(conditionValue)) {
            AccessDto ruleConditionInfo = SerializationUtils.fromJsonString(conditionValue, AccessDto.class);
            conditionExpress.put("value", ruleConditionInfo.getConditionExpressStr());
        } else {
            conditionExpress.put("value", "");
        }
        return conditionExpress;
    }

    /**
     * 更新控件日期显示格式
     */
    private void updateRuleDateFormat(final String dateFormat) {
        Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(2);
        Map<String, Object> itemMap = Maps.newHashMapWithExpectedSize(2);
        // The update has the shape {"item": {"mask": format}}, applied to the "ruledate" control's
        // metadata.
        paramMap.put("mask", dateFormat);
        itemMap.put("item", paramMap);
        this.getView().updateControlMetadata("ruledate", itemMap);
    }

    /**
     * 当前为历史页面
     */
    private boolean isHisPage() {
        // 当前是否为查看历史记录界面
        final HisPageEnum hisPage = WTCHisService.getHisPage(this.getView().getFormShowParameter());
        // True for every HisPageEnum value except NOT_HIS_PAGE.
        return HisPageEnum.NOT_HIS_PAGE != hisPage;
    }

    /**
     * 保存前校验检索规则是否被删除或组织发生变更，变更时重新初始化控件并取消保存
     **/
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Before a save-like operation, checks whether a retrieval rule was deleted or its org
        // changed; if so, controls are rebuilt and the save is cancelled so the user re-enters
        // conditions.
        super.beforeDoOperation(args);
        if (isSaveOp(args)) {
            // The cache is reloaded before initControl so the rebuild uses fresh configuration
            // instead of the stale cached one.
            boolean checkRes = RuleCusControlHelper.checkRetrievalRuleDeletedOrOrgChanged(this.getView());
            if (checkRes) {
                RuleCusCacheService.initSceneUseCfg(this.getView());
                initControl(this.getView());
            }
            // 子页面的控件同样校验并重新初始化
            boolean childCheckRes = processChildViewSave();
            if (checkRes || childCheckRes) {
                this.getView().showErrorNotification(ResManager.loadKDString("因条件字段发生变更需要重新加载，请再次填写条件信息。", "RuleCusControlPlugin_2", "wtc-wtbs-formplugin"));
                args.setCancel(true);
            }
        }
    }

    /**
     * Only "wtp_exconfig" has a child data-range page, whose page id is stored under "childpageId"
     * in the parent's page cache.
     */
    private boolean processChildViewSave() {
        if (!WTCStringUtils.equals("wtp_exconfig", this.getView().getEntityId())) {
            return false;
        }
        // 取子页面
        String dataRangePageId = this.getView().getPageCache().get("childpageId");
        IFormView dataRangeView;
        // Skips the check when no child id is stored or the view for that id is no longer
        // available.
        if (!WTCStringUtils.isEmpty(dataRangePageId) && (dataRangeView = this.getView().getView(dataRangePageId)) != null) {
            boolean checkRes = RuleCusControlHelper.checkRetrievalRuleDeletedOrOrgChanged(dataRangeView);
            if (checkRes) {
                RuleCusCacheService.initSceneUseCfg(dataRangeView);
                initControl(dataRangeView);
                // The child view is refreshed and its actions are sent through the parent, so the
                // rebuilt controls reach the client in the same response.
                dataRangeView.updateView();
                this.getView().sendFormAction(dataRangeView);
                return true;
            }
        }
        return false;
    }

    /**
     * Decides which operations count as saves. The base entities use WTCFormUtils.isSave, the two
     * detail forms use "sure", and any entity's "save" key counts; for example "sure" on
     * "wtp_qtgenconfigdetail" returns true.
     */
    private boolean isSaveOp(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        String entityId = this.getView().getEntityId();
        List<String> baseEntity = Lists.newArrayList("wtp_otbaseset", "wtp_travelmeter", "wtp_vabaseset", "wtp_exconfig");
        List<String> qtOpenFormEntity = Lists.newArrayList("wtp_qtdygenconfigdetail", "wtp_qtgenconfigdetail");
        if (baseEntity.stream().anyMatch(item -> WTCStringUtils.equals(item, entityId)) && WTCFormUtils.isSave(args)) {
            return true;
        }
        if (qtOpenFormEntity.stream().anyMatch(item -> WTCStringUtils.equals(item, entityId)) && WTCStringUtils.equals(operateKey, "sure")) {
            return true;
        }

        return WTCStringUtils.equals(operateKey, "save");
    }

}
