/*
 * A list plugin that shows only the current employee's own application bills and opens new ones
 * with the employee's latest attendance file preselected. setFilter builds the row filter from the
 * employee boid, the authorised app and the bill form, or hides the bills when no employee is
 * resolved. It is skipped entirely when the list sits inside the workflow batch task page.
 * beforeShowBill prepares the bill form's parameters, including the billtype flag chosen earlier
 * in beforeItemClick and the billopenfrom marker 0 set in preOpenForm. Operations are tagged as
 * list operations with the acting user, and the flow-chart operation is routed through
 * BillUnifyService for a single selected bill.
 */
package kd.wtc.wtbs.formplugin.web;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.bill.BillCommonFilterService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * 个人申请列表插件
 */

public final class WTCApplyTypeSelfList extends HRDataBaseList {

    /**
     * Page-cache key whose presence means the missing-employee tip was already shown on this page.
     * Repeated filter runs therefore don't show it again.
     */
    private static final String UNKONW_ATTFILE_TIP_CHACHE_KEY = "UNKONW_ATTFILE_TIP_CHACHE_KEY";

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        args.getFormShowParameter().setCustomParam("billopenfrom", "0");
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // The singletype and multitype items store the billtype flag on the list's own show
        // parameter, and beforeShowBill later copies it to each bill it opens. Other items leave
        // the flag unchanged.
        if (key.equals("singletype")) {
            this.getView().getFormShowParameter().setCustomParam("billtype", Boolean.TRUE);
        } else if (key.equals("multitype")) {
            this.getView().getFormShowParameter().setCustomParam("billtype", Boolean.FALSE);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("viewflowchart".equals(operateKey)) {
            this.handleViewFlowChart(args);
        }
        //标记触发来源为列表操作
        OperateOption option = operate.getOption();
        if (option != null) {
            // Some operations carry no option. In that case neither the list flag nor the acting
            // user is set.
            option.setVariableValue("BILL_LIST_OP", "BILL_LIST_OP_TRUE");

            //为提交、审批等非新增代办等其它操作设置主要操作人过滤正确的考勤档案
            BillUnifyService.setOptionUserId(this.getView(), option);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        BillUnifyService.refreshListData(this.getView(), operationResult);
    }

    private void handleViewFlowChart(BeforeDoOperationEventArgs args) {
        ListSelectedRowCollection listSelectedData = args.getListSelectedData();
        // The cast requires every primary key to be a Long.
        List<Long> selectRowIds = listSelectedData.stream().map(item -> (Long) item.getPrimaryKeyValue()).collect(Collectors.toList());

        // With more than one selected row, the flow chart is not handled here and the operation
        // continues normally.
        if (!CollectionUtils.isEmpty(selectRowIds) && selectRowIds.size() > 1) {
            return;
        }

        QFilter qFilter = new QFilter("id", "in", selectRowIds);
        ListView view = (ListView) this.getView();
        FormOperate operate = (FormOperate) args.getSource();
        String entityId = operate.getEntityId();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityId);
        DynamicObject[] billDys = serviceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
        // The Boolean key of the tuple tells whether the service handled the operation. Only then
        // is a failed result shown under the operation's display name and the original operation
        // cancelled.
        Tuple<Boolean, OperationResult> tuple = BillUnifyService.opTargetBillForm(args, view, billDys);
        if (tuple.getKey()) {
            OperationResult operationResult = tuple.getValue();
            if (operationResult != null && !operationResult.isSuccess()) {
                String localeValue = operate.getOperateName().getLocaleValue();
                view.showOperationResult(operationResult, localeValue);
            }
            args.setCancel(true);
        }

    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // The org field is matched under its plain key and under its id, number or name keys.
        List<String> orgFields = Lists.newArrayList(new String[]{"org", "org.id", "org.number", "org.name"});
        final List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        //组织过滤条件默认值置空，避免组织条件影响其他查询条件
        for (FilterColumn filterColumn : commonFilterColumns) {
            String fieldName = filterColumn.getFieldName();
            // Only the first org column found loses its default value. super.filterContainerInit
            // runs only in that case.
            if (orgFields.contains(fieldName)) {
                filterColumn.setDefaultValue(null);

                super.filterContainerInit(args);
                break;
            }
        }
    }

    /**
     * 列表过滤，只展示当前人员的单据
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        // 待办任务批量处理单据列表也会触发此方法，固新增此跳过过滤逻辑判断
        if (isFromWFBatchAudit()) {
            return;
        }
        Long employeeId = BillUnifyService.getEmployeeBoId(this.getView());
        // A null or 0 boid means no employee is resolved. The else branch then filters on id = -1
        // to keep the employee-less list from showing bills.
        if (Objects.nonNull(employeeId) && employeeId.longValue() != 0L) {
            ListShowParameter formShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
            String billFormId = formShowParameter.getBillFormId();
            // billType is always 0 here and is passed as is to getSelfListFilter.
            int billType = 0;
            //获取授权应用，一并参与过滤，过滤出申请当前应用的单据
            String appId = BillCommonService.getInstance().getAuthAppIdForFormPlugin(this.getView());

            //获取调岗自定义过滤
            QFilter excludeDepartFileFilter = BillCommonService.getInstance().getExcludeAttFileLevelFilter(this.getView(), employeeId, "attfile");
            e.addCustomQFilter(excludeDepartFileFilter);

            //获取自定义的业务逻辑过滤
            BillCommonFilterService billCommonFilterService = new BillCommonFilterService();
            List<QFilter> billFilterList = billCommonFilterService.getSelfListFilter(employeeId, appId, billFormId, billType, false);
            e.getCustomQFilters().addAll(billFilterList);
        } else {
            QFilter qFilter = new QFilter("id", "=", -1);
            String cacheUnknowAttFileTip = this.getView().getPageCache().get(UNKONW_ATTFILE_TIP_CHACHE_KEY);
            // The tip is shown once per page. After that, the cache key suppresses it on later
            // filter runs.
            if (HRStringUtils.isBlank(cacheUnknowAttFileTip)) {
                this.getView().showTipNotification(ResManager.loadKDString("您未完成入职，请先完成入职。",
                        "WTCApplyTypeList_1", "wtc-wtbs-formplugin", new Object[0]));
                this.getView().getPageCache().put(UNKONW_ATTFILE_TIP_CHACHE_KEY, UNKONW_ATTFILE_TIP_CHACHE_KEY);
            }
            e.addCustomQFilter(qFilter);
        }

    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        BillShowParameter parameter = e.getParameter();
        BillOperationStatus billStatus = parameter.getBillStatus();
        if (BillOperationStatus.ADDNEW.equals(billStatus)) {//新增
            //获取人员boid
            Long employeeBoId = BillUnifyService.getEmployeeBoId(this.getView());
            if (Objects.nonNull(employeeBoId) && employeeBoId.longValue() != 0L) {
                //自定义新增时取最后面的考勤档案
                String appNumber = this.getView().getFormShowParameter().getAppId();
                String entityId = WTCDynamicObjectUtils.getEntityId(parameter);
                String propKey = "attfilebasef7";
                // Fetches the employee's top-version attendance files for this app and entity. The
                // last element is preselected, so for a list of 11 and 12 the id 12 is used, and
                // the whole list is passed on as idList.
                List<Long> top1IdList = BillUnifyService.getCurrUserAttFileTop1Ver(employeeBoId, appNumber, entityId, propKey);
                if (!CollectionUtils.isEmpty(top1IdList)) {
                    Long attFileId = top1IdList.get(top1IdList.size() - 1);
                    parameter.setCustomParam("billopenfrom", this.getView().getFormShowParameter().getCustomParam("billopenfrom"));
                    this.showAddNewForm(parameter, "0", attFileId, employeeBoId, top1IdList);
                } else {
                    // With no attendance file, the service's message is shown and opening the new
                    // bill is cancelled.
                    this.getView().showTipNotification(BillUnifyService.checkAttFileEmptyErrorMsg(employeeBoId));
                    e.setCancel(true);
                }
            } else {
                // A missing employee boid also cancels the new bill, with a tip.
                this.getView().showTipNotification(ResManager.loadKDString("您未创建考勤档案，请先创建考勤档案。",
                        "WTCApplyTypeSelfList_0", "wtc-wtbs-formplugin", new Object[0]));
                e.setCancel(true);
            }
        } else {//查看
            Object pkId = parameter.getPkId();
            if (pkId != null) {
                IListView view = (IListView) this.getView();
                // An existing bill opens with radio value 0, and the service is called with 0, the
                // same code this list uses for billopenfrom.
                parameter.setCustomParam("applytyperadio", "0");
                BillUnifyService.getBillListOpenFromId(view, parameter, 0);
            }
        }
        //缓存人员BoId，以便查看页面按钮可见性判断时使用
        parameter.setCustomParam("employee_cache", BillUnifyService.getEmployeeBoId(this.getView()));
        //获取列表的参数，传递到详情页面
        Boolean billType = (Boolean) this.getView().getFormShowParameter().getCustomParam("billtype");
        // This runs for both new and existing bills. billtype is forwarded only after a singletype
        // or multitype click has set it.
        if (billType != null) {
            parameter.setCustomParam("billtype", billType);
        }
    }

    private void showAddNewForm(BillShowParameter showParameter, String applyTypeRadio, Long attfile, Long employeeId, List<Long> idList) {
        showParameter.setCustomParam("applytyperadio", applyTypeRadio);
        showParameter.setCustomParam("attfilebasef7", attfile);
        showParameter.setCustomParam("employee", employeeId);
        // Converts the chosen attendance file id into its boid and passes the first result as
        // attfile. boids.get(0) requires the lookup to return at least one element.
        List<Long> boids = AttFileF7Utils.batchQueryAttFileBoidByVid(Collections.singletonList(attfile));
        showParameter.setCustomParam("attfile", boids.get(0));
        showParameter.setCustomParam("idList", idList);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
    }
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        BillUnifyService.handleHyperLinkViewFlowChar(this.getView(), args);
    }

    private boolean isFromWFBatchAudit() {
        // Detects embedding in the workflow batch task page by the parent's form id. With no
        // parent view or no parent show parameter, the list is treated as standalone.
        IFormView parentView = getView().getParentViewNoPlugin();
        if (parentView != null) {
            FormShowParameter formShowParameter = parentView.getFormShowParameter();
            return formShowParameter != null && "wf_batchtask_handle".equals(formShowParameter.getFormId());
        }
        return false;
    }
}
