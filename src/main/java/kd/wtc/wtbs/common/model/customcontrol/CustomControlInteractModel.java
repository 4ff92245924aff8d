/*
 * Mutable message for a custom control: an event name, an untyped args payload and a timestamp.
 */
package kd.wtc.wtbs.common.model.customcontrol;

/**
 * 推送给自定义控件的交互数据：事件、参数与时间戳
 */
public class CustomControlInteractModel {

    private String event;
    /**
     * Declared as Object, so any value can be sent.
     */
    private Object args;
    /**
     * A primitive long, so it reads 0 until set.
     */
    private long timestamp;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public Object getArgs() {
        return args;
    }

    public void setArgs(Object args) {
        this.args = args;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
