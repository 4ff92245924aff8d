/*
 * Treats the ruledate field as a one-shot date picker for the targetconditionap rule control. Each
 * picked date is passed to the control as yyyy-MM-dd text, and the field is then cleared.
 */
package kd.wtc.wtbs.formplugin.web;

import java.util.Date;

import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * Description: 人员条件筛选表单页面插件
 */
public final class PersonFilterEdit extends HRDataBaseEdit {
    //日期控件（监听当前日期、指定日期切换）
    private static final String RULE_DATE = "ruledate";

    private TargetCondition getTargetCondition() {
        return this.getControl("targetconditionap");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String key = args.getProperty().getName();
        if (ArrayUtils.isEmpty(args.getChangeSet())) {
            return;
        }
        if (HRStringUtils.equals(RULE_DATE, key)) {
            Date newDate = (Date) args.getChangeSet()[0].getNewValue();
            // Clearing the field below fires this handler again with a null value; this return
            // stops that second pass.
            if (null == newDate) {
                return;
            }
            String dateFormat = "yyyy-MM-dd";
            String formattedDate = HRDateTimeUtils.format(newDate, dateFormat);
            this.getTargetCondition().setDate(formattedDate);
            // Because the field is emptied, the next pick, even of the same date, registers as a
            // change again.
            this.getModel().setValue(RULE_DATE, null);
        }
    }
}
