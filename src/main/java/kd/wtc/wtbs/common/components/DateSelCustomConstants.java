package kd.wtc.wtbs.common.components;

/**
 * 移动端日期选择组件常量
 */
public interface DateSelCustomConstants {
}
