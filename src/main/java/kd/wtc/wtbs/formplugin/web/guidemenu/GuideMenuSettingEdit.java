/*
 * Edit-form plugin for guide-menu records. It keeps the record's number to letters, digits and
 * underscores, and locks key fields on system-preset records. The same checkNumber routine runs
 * when the number field changes and again before a save, so a bad value is caught both as it is
 * typed and at save time. On rejection it shows a tip and clears the field, and on the save path
 * the operation is also cancelled.
 */
package kd.wtc.wtbs.formplugin.web.guidemenu;

import java.util.EventObject;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.constants.guidemenu.GuideMenuConst;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 功能导航栏目管理-编辑插件
 */
@SuppressWarnings("WeakerAccess")
public final class GuideMenuSettingEdit extends HRDataBaseEdit implements GuideMenuConst {

    /**
     * Matches the whole string and needs at least one character, so "ab_12" passes while "ab-12"
     * or a value with Chinese characters fails. Empty values never reach it, because checkNumber
     * skips them.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("^[a-zA-Z0-9_]+$");

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        // 获取被改变属性的标识
        String evtKey = args.getProperty().getName();
        // 编码
        if ("number".equals(evtKey)) {
            // The return value is ignored here; on a field change only the tip-and-clear side
            // effect matters.
            checkNumber();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String key = formOperate.getOperateKey();
        if ("save".equals(key)) {
            // true means the number was rejected and already cleared, so the save must be stopped.
            boolean isCancel = checkNumber();
            if (isCancel) {
                args.setCancel(true);
            }
        }
    }

    /**
     * 编码只能输入字母、数字、下划线
     */
    private boolean checkNumber() {
        String number = getModel().getDataEntity().getString("number");
        // Null or empty numbers are not validated and give false, so this check alone never blocks
        // a save with an empty number.
        if (WTCStringUtils.isNotEmpty(number)) {
            Matcher matcher = NUMBER_PATTERN.matcher(number);
            boolean isMatch = matcher.matches();
            if (!isMatch) {
                this.getView().showTipNotification(ResManager.loadKDString("编码仅支持输入字母、数字、下划线，请调整。","GuideMenuSettingEdit_0", "wtc-wtbs-formplugin"));
                getModel().setValue("number", null);
                // Refreshes the client so the cleared field shows as empty.
                getView().updateView("number");
                return true;
            }
        }
        return false;
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 如果是系统预置数据，则编号、顺序、上级目录、打开类型、打开对象不可编辑
        boolean isSysPreset = getModel().getDataEntity().getBoolean("issyspreset");
        if (isSysPreset) {
            // The issyspreset flag is read from the bound entity, so the lock is applied per
            // record each time data is bound.
            this.getView().setEnable(Boolean.FALSE, new String[]{"number", "index", "parent", "openentity", "opentype"});
        }
    }
}
