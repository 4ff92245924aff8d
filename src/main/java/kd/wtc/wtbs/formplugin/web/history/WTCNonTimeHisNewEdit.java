/*
 * Edit plugin for non-time-driven history records; its binding behaviour is exactly that of
 * WTCHisNewEdit.
 */
package kd.wtc.wtbs.formplugin.web.history;

import java.util.EventObject;

/**
 * @Description 非时间驱动历史模型业务单据表单插件
 */
public final class WTCNonTimeHisNewEdit extends WTCHisNewEdit {

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
    }

}
