/*
 * Edit plugin for attendance application bills that settles which employee and attendance file a
 * new bill starts with. The employee comes from the current user when none is passed, from the
 * passed employee for optype "from_ex", or from passed values when an idList arrives with radio
 * "0". The attfilebasef7 selector is limited to that employee's files, minus excluded levels. The
 * change-person label appears only in new or edit status when the employee has more than one file,
 * and is hidden for workflow-sourced views. Mutex checks and close handling are left to
 * BillUnifyService.
 */
package kd.wtc.wtbs.formplugin.web;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 申请类型单据插件
 **/
public final class WTCApplyTypeEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    private static final Log LOG = LogFactory.getLog(WTCApplyTypeEdit.class);

    @Override
    public void afterCreateNewData(EventObject e) {

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        IFormView viewNoPlugin = null;
        // The parent view is looked up only when a parent page id exists; the billtype parameter
        // is then copied onto the parent's show parameter.
        if (this.getView().getFormShowParameter().getParentPageId() != null) {
            viewNoPlugin = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        }
        if (viewNoPlugin != null) {
            Boolean billType = (Boolean) formShowParameter.getCustomParam("billtype");
            if (billType != null) {
                viewNoPlugin.getFormShowParameter().setCustomParam("billtype", billType);
            }
        }
        this.getView().cacheFormShowParameter();

        // 获取传入的参数
        String applytyperadio = (String) formShowParameter.getCustomParam("applytyperadio");
        Long attfile = (Long) formShowParameter.getCustomParam("attfilebasef7");
        Long attfileBo = (Long) formShowParameter.getCustomParam("attfile");
        Long employeeBoId = (Long) formShowParameter.getCustomParam("employee");
        List<Long> idList = (List<Long>) formShowParameter.getCustomParam("idList");
        String opType = (String) formShowParameter.getCustomParam("optype");
        // A null or zero employee means the form was opened directly, so the current user's own
        // employee and file are loaded instead.
        if (employeeBoId == null || employeeBoId == 0) {
            setDirectOpenFormParams();
            return;
        }
        // For optype "from_ex" the passed employee is used directly, without the idList values
        // below.
        if ("from_ex".equals(opType)) {
            setDirectOpenFormParams(employeeBoId);
            return;
        }
        // Values are applied only with an idList and radio "0". The label shows for more than one
        // id, e.g. 2 ids show it and 1 hides it. attfile is set even when null, while
        // attfilebasef7 is set only when a value was passed.
        if (idList != null) {
            this.getModel().setValue("applytyperadio", applytyperadio);
            if (HRStringUtils.equals(applytyperadio, "0")) {
                this.getModel().setValue("employee", employeeBoId);
                this.getView().setVisible(idList.size() > 1, new String[]{"lab_changeperson"});
                this.getModel().setValue("attfile", attfileBo);
                if (attfile != null) {
                    this.getModel().setValue("attfilebasef7", attfile);
                }
            }
        }
    }

    /**
     * 设置打开表单默认参数
     */
    private void setDirectOpenFormParams() {
        Long employeeBoId = BillUnifyService.getEmployeeBoId(this.getView());
        setDirectOpenFormParams(employeeBoId);
    }

    /**
     * 设置打开表单默认参数
     */
    private void setDirectOpenFormParams(Long employeeBoId) {
        // The null check comes first because the comparison with 0L unboxes employeeBoId and would
        // throw on null.
        if (Objects.nonNull(employeeBoId) && employeeBoId != 0L) {
            getModel().setValue("applytyperadio", "0");
            FormShowParameter formShowParameter = getView().getFormShowParameter();
            String appNumber = BillCommonService.getInstance().getAuthAppIdForFormPlugin(getView());
            String formId = WTCDynamicObjectUtils.getEntityId(formShowParameter);
            String propKey = "attfilebasef7";
            // 传入记录日期时，按该日期加载对应的档案
            Object recordDateStr = formShowParameter.getCustomParam("recorddate");
            if (recordDateStr == null) {
                // 默认加载最新可用的档案
                BillUnifyService.initAttFileTopVersion(getView(), employeeBoId, appNumber, formId, propKey);
            } else {
                // A recorddate that does not match "yyyy-MM-dd HH:mm:ss", or a failed load, is
                // only logged at warn level, and the file field stays unset.
                try {
                    Date recordDate = WTCDateUtils.parseDate((String) recordDateStr, "yyyy-MM-dd HH:mm:ss");
                    BillUnifyService.initAttFileByDate(getView(), employeeBoId, appNumber, formId, propKey, recordDate);
                } catch (Exception ex) {
                    LOG.warn("WTCApplyTypeEdit.setDirectOpenFormParams initAttFileByDate error:{}", ex.getMessage());
                }
            }
        } else {
            // Without an employee the user only gets a tip; the form stays open with empty fields.
            this.getView().showTipNotification(
                ResManager.loadKDString("您未创建考勤档案，请先创建考勤档案。", "WTCApplyTypeList_0",
                    "wtc-wtbs-formplugin", new Object[0]));
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // Views started from workflow never show the change-person label, whatever
        // setChangeVisible decides later.
        boolean sourceWF = BillCommonService.getInstance().sourceWF(this.getView());
        if (sourceWF){
            this.getView().setVisible(Boolean.FALSE, new String[]{"lab_changeperson"});
        }

    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);

        BillUnifyService.isMutex(this.getView());

    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        // Existing bills reach this event instead of afterCreateNewData, so the label is computed
        // here for them.
        setChangeVisible();
    }


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The cast and the missing null check require the attfilebasef7 control to be a base data
        // field present on every layout.
        BasedataEdit attFileF7Edit = (BasedataEdit) this.getView().getControl("attfilebasef7");
        attFileF7Edit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        if ("attfilebasef7".equals(beforeF7SelectEvent.getProperty().getName())) {
            Object employee = this.getModel().getValue("employee");
            Long employeeId;
            // The employee value may be a loaded base data object or a bare id, and both are
            // reduced to a Long.
            if (employee instanceof DynamicObject) {
                employeeId = ((DynamicObject) employee).getLong("id");
            } else {
                employeeId = (Long) employee;
            }
            // 未取到人员时取当前视图对应的人员
            if (employeeId == null) {
                employeeId = BillUnifyService.getEmployeeBoId(this.getView());
            }
            // With no employee found anywhere, 0 is used, so the employee filter compares against
            // 0.
            long employeeFinal = 0L;
            if (employeeId != null) {
                employeeFinal = employeeId;
            }
            List<QFilter> qFilters = new ArrayList<>(1);

            // 按人员过滤
            QFilter qFilter = new QFilter("employee", "=", employeeFinal);
            qFilters.add(qFilter);

            // 排除等级
            QFilter excludeAttFileLevelFilter = BillCommonService.getInstance()
                .getExcludeAttFileLevelFilter(null, employeeFinal, "boid");
            qFilters.add(excludeAttFileLevelFilter);
            beforeF7SelectEvent.setCustomQFilters(qFilters);
            // 忽略组织控制
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("ignoreorgcontrol", Boolean.TRUE);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        BillUnifyService.handleBeforeClose(this.getView());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Only a successful operation can change the bill status, so the label is recomputed only
        // then.
        if (operationResult != null && operationResult.isSuccess()) {
            setChangeVisible();
        }
    }

    /**
     * 设置新增、编辑页是否显示切换人员按钮
     */
    private void setChangeVisible() {
        // The cast requires the form to have been opened with a bill show parameter.
        BillShowParameter showParameter = (BillShowParameter) getView().getFormShowParameter();
        BillOperationStatus billStatus = showParameter.getBillStatus();
        // In other statuses, such as view, the label keeps its current visibility.
        if (BillOperationStatus.EDIT == billStatus || BillOperationStatus.ADDNEW == billStatus) {
            Long employeeBoId = BillUnifyService.getEmployeeBoId(getView());
            if (employeeBoId != null && 0 != employeeBoId) {
                String appNumber = BillCommonService.getInstance().getAuthAppIdForFormPlugin(getView());
                String formId = getView().getEntityId();
                List<Long> idList = BillUnifyService.getAttFileBoIdByEmployeeBoId(employeeBoId, appNumber, formId, "attfilebasef7");
                // The label shows only when the employee has more than one file, e.g. 2 files show
                // it and 1 hides it.
                getView().setVisible(idList.size() > 1, new String[]{"lab_changeperson"});
            }
        }
    }

}
