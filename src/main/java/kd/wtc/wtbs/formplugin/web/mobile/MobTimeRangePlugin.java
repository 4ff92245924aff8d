/*
 * Mobile popup that lets the user pick a time range through the "customcontrolap" custom control
 * and hands the result back to the parent. When the form is created, the control receives the
 * incoming timeRange and timeType parameters and a minute step. A select or clear event from the
 * control returns a list under "text" or null, closes the form and marks iscustomEvent in the page
 * cache. A close without that mark returns "iscancelOper", so the parent can tell a cancel apart
 * from a choice.
 */
package kd.wtc.wtbs.formplugin.web.mobile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 移动端选择时间段插件
 */
public final class MobTimeRangePlugin extends AbstractMobFormPlugin {

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        Object timeRange = this.getView().getFormShowParameter().getCustomParams().get("timeRange");
        Object timeType = this.getView().getFormShowParameter().getCustomParams().get("timeType");
        // Round-trips timeRange through JSON so a list-like parameter reaches the control as a
        // list of strings.
        List<String> timeListRange = JSON.parseObject(JSON.toJSONString(timeRange), List.class);
        Map<String, Object> customParam = Maps.newHashMapWithExpectedSize(2);
        customParam.put("cusParam_timeData", JSON.toJSONString(timeListRange));
        customParam.put("cusParam_timeType", JSON.toJSONString(timeType));
        CustomControl customcontrol = this.getView().getControl("customcontrolap");
        Object stepObj = this.getView().getFormShowParameter().getCustomParams().get("APPLY_TIME_STEP");
        // The default step is 1 minute; a non-numeric APPLY_TIME_STEP makes parseInt throw
        // NumberFormatException.
        int step =1;
        if(stepObj!=null && HRStringUtils.isNotEmpty(stepObj+"")){
            step = Integer.parseInt(stepObj+"");
        }
        // 移动端分钟步长
        customParam.put("minuteStep", step);
        customcontrol.setData(customParam);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        Object iscustomEvent = this.getView().getPageCache().get("iscustomEvent");
        // Only a close that no control event came before counts as a cancel.
        if (!Boolean.TRUE.toString().equals(iscustomEvent)) {
            this.getView().returnDataToParent("iscancelOper");
        }
    }

    public void customEvent(CustomEventArgs evt) {
        // Set before handling, so the beforeClosed triggered by close() below doesn't also send
        // the cancel marker.
        this.getPageCache().put("iscustomEvent", Boolean.TRUE.toString());
        String eventName = evt.getEventName();
        String eventArgs = evt.getEventArgs();
        switch (eventName) {
            case "timeRange_clear":
                clearTimeRange();
                break;
            case "timeRange_select":
                selectTimeRange(eventArgs);
                break;
            default:
                break;
        }
    }

    private void clearTimeRange() {
        this.getView().returnDataToParent(null);
        this.getView().close();
    }

    private void selectTimeRange(String eventArgs) {
        // The event arguments must be a JSON array; the parsed list is returned under the key
        // "text".
        List<String> time = JSONObject.parseObject(eventArgs, List.class);
        Map<String, List<String>> map = new HashMap<String, List<String>>(1);
        map.put("text", time);
        this.getView().returnDataToParent(map);
        this.getView().close();
    }

}
