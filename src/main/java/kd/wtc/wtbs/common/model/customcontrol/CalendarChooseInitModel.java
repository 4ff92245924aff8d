/*
 * Mutable bean with the starting state of a calendar-choose custom control. It holds how dates are
 * chosen, which dates start selected and which month opens first.
 */
package kd.wtc.wtbs.common.model.customcontrol;

import java.util.List;

import kd.wtc.wtbs.common.enums.CalendarChooseTypeEnum;

/**
 * 日历控件初始化参数：选择方式、已选日期与打开的月份
 */
public class CalendarChooseInitModel {

    private CalendarChooseTypeEnum calendarType;
    /**
     * Dates are held as text, so each string's format must match what the control reads.
     */
    private List<String> dateList;
    /**
     * Also held as text, not as a date type.
     */
    private String currentMonth;

    public CalendarChooseTypeEnum getCalendarType() {
        return calendarType;
    }

    public void setCalendarType(CalendarChooseTypeEnum calendarType) {
        this.calendarType = calendarType;
    }

    public List<String> getDateList() {
        return dateList;
    }

    public void setDateList(List<String> dateList) {
        this.dateList = dateList;
    }

    public String getCurrentMonth() {
        return currentMonth;
    }

    public void setCurrentMonth(String currentMonth) {
        this.currentMonth = currentMonth;
    }
}
