package kd.wtc.wtbs.common.enums;

/**
 * 日历控件选择方式
 */
public enum CalendarChooseTypeEnum {

    /** 选择日期区间 */
    RANGE
}
