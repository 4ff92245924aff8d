package kd.wtc.wtbs.formplugin.web;

import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 日期范围plugin
 */
public final class WTCDateRangeList extends HRDataBaseList {


}
