/*
 * Displays rich text passed in the "content" custom parameter inside the Html control with the
 * same key.
 */
package kd.wtc.wtbs.formplugin.web.mobile;

import java.util.EventObject;

import kd.bos.form.control.Html;
import kd.bos.form.plugin.AbstractMobFormPlugin;

public final class RichTextDisplayPlugin extends AbstractMobFormPlugin {
    @Override
    public void beforeBindData(EventObject eventObject) {
        // 获取自定义参数
        Object content = this.getView().getFormShowParameter().getCustomParam("content");
        // 设置富文本内容
        this.getModel().beginInit();
        Html html = this.getView().getControl("content");
        // String.valueOf turns a missing parameter into the text "null".
        html.setConent(String.valueOf(content));
        this.getModel().endInit();
    }
}
