package kd.wtc.wtbs.formplugin.web.mobile;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 移动端日期及时间选择的返回数据与校验
 */
public final class DateSelCustomUtil {

    private DateSelCustomUtil() {
    }

    /**
     * Puts the picked dates (yyyy-MM-dd), time methods ("0" to "3") and, for a custom time, the
     * times into the return data and the entry row. A custom time that was not picked refuses
     * the choice with a tip; returns whether the data is complete enough to check.
     */
    public static boolean setEntityReturnData(IDataModel model, IFormView view, Map<String, String> returnData, DynamicObject entryEntity,
        String startDate, String endDate, String startStr, String endStr, String startType, String endType) {
        IPageCache pageCache = view.getPageCache();
        String startMethod = pageCache.get("starttimetype");
        String endMethod = pageCache.get("endtimetype");
        String startTime = "3".equals(startMethod) ? pageCache.get("firsttime") : "";
        String endTime = "3".equals(endMethod) ? pageCache.get("secondtime") : "";
        if (startTime == null || endTime == null) {
            showIncomplete(view);
            return false;
        }
        Object startValue = model.getValue("startdate");
        Object endValue = model.getValue("enddate");
        Date start = startValue == null ? null : WTCDateUtils.str2Date(startValue.toString(), "yyyy-MM-dd");
        Date end = endValue == null ? null : WTCDateUtils.str2Date(endValue.toString(), "yyyy-MM-dd");
        returnData.put("startdate", start == null ? "" : WTCDateUtils.date2Str(start, "yyyy-MM-dd"));
        returnData.put("enddate", end == null ? "" : WTCDateUtils.date2Str(end, "yyyy-MM-dd"));
        returnData.put("startmethod", startMethod == null ? "" : startMethod);
        returnData.put("endmethod", endMethod == null ? "" : endMethod);
        returnData.put("startdatestr", startTime);
        returnData.put("enddatestr", endTime);
        entryEntity.set(startDate, start);
        entryEntity.set(endDate, end);
        entryEntity.set(startType, startMethod);
        entryEntity.set(endType, endMethod);
        entryEntity.set(startStr, startTime);
        entryEntity.set(endStr, endTime);
        return true;
    }

    /**
     * Refuses, with a tip, a choice without both dates or both time methods; returns whether it
     * did.
     */
    public static boolean showTipCheck(IFormView view, Map<String, String> returnData, DynamicObject entryEntity, String startDate, String endDate) {
        if (HRStringUtils.isEmpty(returnData.get("startdate")) || HRStringUtils.isEmpty(returnData.get("enddate"))
            || HRStringUtils.isEmpty(returnData.get("startmethod")) || HRStringUtils.isEmpty(returnData.get("endmethod"))) {
            showIncomplete(view);
            return true;
        }
        return false;
    }

    private static void showIncomplete(IFormView view) {
        view.showTipNotification(ResManager.loadKDString("请选择完整的日期及时间。", "DateSelCustomPlugin_1", "wtc-wtbs-formplugin"));
    }
}
