package kd.wtc.wtbs.common.components;

/**
 * 移动端卡片类型选择组件常量
 */
public interface TypeSelCusStyleConstants {
}
