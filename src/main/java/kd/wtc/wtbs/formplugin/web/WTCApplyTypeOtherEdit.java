/*
 * Drives the edit form of an application bill whose attendance file is chosen through the
 * attfilebasef7 basedata field. When the form is opened with optype from_ex, afterCreateNewData
 * reads the employee and an optional record date from the custom parameters, and BillUnifyService
 * preselects an attendance file for that employee, either by date or by top version.
 * beforeBindData locks the field when sourceWF reports a workflow origin. beforeF7Select can
 * remove the current employee's own files from the picker. afterBindData and beforeClosed hand the
 * view to BillUnifyService for the mutex check and for close handling.
 */
package kd.wtc.wtbs.formplugin.web;

import java.util.Date;
import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.bizrule.BillBizRuleConfig;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * <h3>新增申请单</h3>
 */
public final class WTCApplyTypeOtherEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    private static final Log LOG = LogFactory.getLog(WTCApplyTypeOtherEdit.class);


    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        //获取授权应用id
        BillCommonService.getInstance().getAuthAppIdForFormPlugin(args.getFormShowParameter());
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The cast requires the attfilebasef7 control to be a BasedataEdit. Registering this
        // plugin as its listener is what routes every picker opening on that field into
        // beforeF7Select below.
        BasedataEdit attFileAddEdit = (BasedataEdit) this.getView().getControl("attfilebasef7");
        attFileAddEdit.addBeforeF7SelectListener(this);
    }


    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);

        //页面修改-打开来源(新增)
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String opType = (String) formShowParameter.getCustomParam("optype");
        // Only openings that carry optype from_ex get an attendance file preselected here. Any
        // other opening leaves the field as the model created it.
        if ("from_ex".equals(opType)) {
            Object employeeObj = formShowParameter.getCustomParam("employee");
            Long employeeId;
            // The employee parameter may arrive as a Long or as another type such as a String.
            // Anything else is parsed through its string form, so "1001" gives 1001L, and a
            // missing value becomes 0. A non-numeric string throws NumberFormatException at this
            // point, outside the try block below.
            if (employeeObj instanceof Long) {
                employeeId = (Long) employeeObj;

            } else {
                employeeId = employeeObj == null ? 0L : Long.parseLong(String.valueOf(employeeObj));
            }
            String appNumber = BillCommonService.getInstance().getAuthAppIdForFormPlugin(this.getView());
            String formId = WTCDynamicObjectUtils.getEntityId(this.getView());
            String propKey = "attfilebasef7";

            Object recordDateStr = formShowParameter.getCustomParam("recorddate");
            // With a record date, the file is chosen by that date. The string must match the
            // pattern yyyy-MM-dd HH:mm:ss. Any parse or lookup exception is only logged as a
            // warning, so opening the form continues.
            if (recordDateStr != null) {//按记录日期初始化考勤档案
                try {
                    Date recordDate = WTCDateUtils.parseDate((String) recordDateStr, "yyyy-MM-dd HH:mm:ss");
                    BillUnifyService.initAttFileByDate(this.getView(), employeeId, appNumber, formId, propKey, recordDate, false);
                } catch (Exception ex) {
                    LOG.warn("WTCApplyTypeEdit.setDirectOpenFormParams initAttFileByDate error:{}", ex.getMessage());
                }
            } else {
                // Without a record date, the top version of the employee's attendance file is used
                // instead.
                BillUnifyService.initAttFileTopVersion(this.getView(), employeeId, appNumber, formId, propKey, false);
            }
        }

        //隐藏换班人相关组件
        this.getView().setVisible(Boolean.FALSE, new String[]{"lab_changeperson"});
    }


    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        setAttFileF7Enable();
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        BillUnifyService.isMutex(this.getView());
    }


    /**
     * 补充设置考勤档案弹出页面的过滤条件
     */
    @Override
    public void beforeF7Select(final BeforeF7SelectEvent beforeF7SelectEvent) {
        // Only the attendance file picker is narrowed. Other F7 fields keep their default filters.
        if ("attfilebasef7".equals(beforeF7SelectEvent.getProperty().getName())) {
            BillBizRuleConfig bizRuleConfig = BillBizRuleConfig.getInstance(this.getView().getEntityId(), "save");
            // The filter applies only when the save rule configuration for this entity has the
            // self-apply validator enabled. In that case the current employee's own files are
            // excluded. When the employee id is null or 0, nothing is added.
            if (bizRuleConfig.canDoRun("kd.wtc.wtbs.opplugin.web.bill.validation.BillOtherApplyForSelfValidator")) {
                Long employeeId = BillUnifyService.getEmployeeBoId(this.getView());
                if (employeeId != null && employeeId.longValue() != 0L) {
                    QFilter qFilter = new QFilter("employee.id", "!=", employeeId);
                    beforeF7SelectEvent.addCustomQFilter(qFilter);
                }
            }
        }
    }


    /**
     * <p>设置考勤档案字段的屏蔽</p>
     * <p>如果是工作流引入，则屏蔽考勤档案编辑权限</p>
     */
    private void setAttFileF7Enable() {
        BillCommonService instance = BillCommonService.getInstance();
        // A workflow origin disables the field. Otherwise its enablement is left as it was, so
        // this method never re-enables it.
        boolean sourceWF = instance.sourceWF(this.getView());
        if (sourceWF) {
            String propKey = "attfilebasef7";
            this.getView().setEnable(Boolean.FALSE, new String[]{propKey});
        }

    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        BillUnifyService.handleBeforeClose(this.getView());
    }
}
