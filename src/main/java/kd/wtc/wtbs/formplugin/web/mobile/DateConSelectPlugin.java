/*
 * Mobile form plugin that pairs the "customcalendar" custom control with the startdate and enddate
 * fields to pick a date range. beforeBindData starts the control in range mode and seeds it and
 * the fields from any startdate and enddate passed in. The control then reports each selection
 * through customEvent as a JSON list, which is copied into the fields. The confirm button converts
 * the fields to dates, writes them and fixed method values into the deserialized entry entity,
 * checks completeness and returns the formatted strings to the parent; the clear button empties
 * both the control and the fields.
 */
package kd.wtc.wtbs.formplugin.web.mobile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.components.DateSelCustomConstants;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.CalendarChooseTypeEnum;
import kd.wtc.wtbs.common.enums.CustomControlInteractEnum;
import kd.wtc.wtbs.common.model.customcontrol.CalendarChooseInitModel;
import kd.wtc.wtbs.common.model.customcontrol.CustomControlInteractModel;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;

/**
 * 手机端日期区间选择插件
 *    描述：按照实际需求设置了一个用于提供手机端各业务日期日历选择的自定义控件，本插件用于选择该自定义控件并对自定义控件返回数据处理
 */
public final class DateConSelectPlugin extends AbstractMobFormPlugin implements RowClickEventListener, DateSelCustomConstants {
    /**
     * Used for the timing and parameter logs on the confirm path.
     */
    private static final Log LOG = LogFactory.getLog(DateConSelectPlugin.class);

    /**
     * 注册组件监听
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);

        // Both buttons are handled in click; any other key falls through to default and does
        // nothing.
        addClickListeners("btndetermine");
        addClickListeners("btnempty");
    }

    /**
     * 数据绑定前
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        // Runs before binding, so the calendar and the fields already hold the incoming range when
        // the form's data is bound.
        initCalendar(customParams);

    }

    /**
     * 自定义事件
     */
    public void customEvent(CustomEventArgs cea) {
        // An empty argument string is ignored and leaves the fields as they are.
        if ("".equals(cea.getEventArgs())) {
            return;
        }
        // Expects a JSON array of date strings: two elements fill start and end, one element fills
        // start and clears end, and an empty array clears both.
        List<String> dateChoose = (List) SerializationUtils.fromJsonString(cea.getEventArgs(), List.class);
        // A list longer than two elements changes nothing.
        if (dateChoose.size() == 2) {
            setPageDate(dateChoose.get(0), dateChoose.get(1));
        } else if (dateChoose.size() == 1) {
            setPageDate(dateChoose.get(0), "");
        } else if (dateChoose.size() == 0) {
            setPageDate("", "");
        }

    }

    /**
     * 点击事件监听
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        final Control control = (Control) evt.getSource();
        final String key = control.getKey();
        switch (key) {
            case "btndetermine":
                Map<String, String> returnData = new HashMap<String, String>(16);
                LOG.info("DateSelCustomPlugin.click.DETERMINE.starttime:{}", System.currentTimeMillis());

                // true means a tip was already shown, so the form stays open and nothing is
                // returned.
                if (submitCheck(returnData)) {
                    return;
                }

                LOG.info("DateSelCustomPlugin.click.DETERMINE.endtime:{}", System.currentTimeMillis());
                // The parent receives the string map built by setEntityReturnData, with keys
                // startdate, enddate, startmethod and endmethod.
                getView().returnDataToParent(returnData);
                getView().close();
                break;
            case "btnempty":
                // An empty list sent as DATE_DATA clears the calendar's selection, and the fields
                // are then nulled to match.
                List<String> dateList = new ArrayList<>(1);
                sendToCustomControl(dateList);
                getModel().setValue("startdate", null);
                getModel().setValue("enddate", null);
                break;
            default:
                break;
        }
    }

    /**
     * 获取数据并验证
     */
    private boolean submitCheck(Map<String, String> returnData) {
        Long attFileBo = (Long) getView().getFormShowParameter().getCustomParam("attFileBo");
        String entryEntityStr = (String) getView().getFormShowParameter().getCustomParam("entryentity");
        // The "entryentity" parameter must hold a Base64-serialized DynamicObject;
        // setEntityReturnData writes the chosen dates and methods into it.
        DynamicObject entryEntity = (DynamicObject) SerializationUtils.deSerializeFromBase64(entryEntityStr);
        ApplyBillCheckEnum checkEnum = ApplyBillCheckEnum.VACATION;
        // returnData must be filled before showTipCheck, which tests its entries.
        setEntityReturnData(returnData, entryEntity, "entrystartdate", "entryenddate", "entrystarttimetext", "entryendtimetext", "entrystartmethod", "entryendmethod");

        LOG.info("DateSelCustomPlugin.submitCheck.VAAPPLY.attFileBo:{}", attFileBo);
        LOG.info("DateSelCustomPlugin.submitCheck.VAAPPLY.entryEntity:{}", entryEntity);
        if (showTipCheck(returnData, entryEntity, "entrystartdate", "entryenddate")) {
            return true;
        }
        return false;
    }

    /**
     * 验证向用户显示的提示信息
     */
    private boolean showTipCheck(Map<String, String> returnData, DynamicObject entryEntity, String startDateSign, String endDateSign) {
        // If either date is empty, the same tip is shown and true is returned so the caller stops.
        if (HRStringUtils.isEmpty(returnData.get("startdate")) || HRStringUtils.isEmpty(returnData.get("enddate"))) {
            getView().showTipNotification(ResManager.loadKDString("请选择完整的日期及时间。", "DateSelCustomPlugin_1", "wtc-wtbs-formplugin"));
            return true;
        }else if (HRStringUtils.isEmpty(returnData.get("startmethod")) || HRStringUtils.isEmpty(returnData.get("endmethod"))) {
            getView().showTipNotification(ResManager.loadKDString("请选择完整的日期及时间。", "DateSelCustomPlugin_1", "wtc-wtbs-formplugin"));
            return true;
        }else {
            return false;
        }

    }

    /**
     * 生成返回数据
     *
     * @param returnData   返回数据（供用户点击确定调用父表单单据时传入父单据参数中）
     * @param entryEntity  生效日期的选择
     * @param startDate    生效日期的绝对起始日期
     * @param endDate      生效日期的绝对结束日期
     * @param startStr     生效日期的绝对起始日期时间
     * @param endStr       生效日期的绝对结束日期时间
     * @param startType    生效日期的起始日期时间方式
     * @param endType      生效日期的结束日期时间方式
     */
    private void setEntityReturnData(Map<String, String> returnData, DynamicObject entryEntity,
                                     String startDate, String endDate, String startStr, String endStr, String startType, String endType) {
        // The user's date format applies only to the strings returned to the parent; the field
        // values are parsed with yyyy-MM-dd.
        SimpleDateFormat dateFormat = WTCInteDateUtil.getUserSimpleDateFormat();
        Object startValue = getModel().getValue("startdate");
        // A null field gives an empty string in returnData and a null date on the entity.
        Date start = startValue == null ? null : WTCDateUtils.str2Date(startValue.toString(), "yyyy-MM-dd");
        returnData.put("startdate", start == null ? "" : dateFormat.format(start));
        entryEntity.set(startDate, start);

        Object endValue = getModel().getValue("enddate");
        Date end = endValue == null ? null : WTCDateUtils.str2Date(endValue.toString(), "yyyy-MM-dd");
        returnData.put("enddate", end == null ? "" : dateFormat.format(end));
        entryEntity.set(endDate, end);

        // Both the start and end methods are fixed to "2", in the return map and on the entity
        // alike.
        returnData.put("startmethod", "2");
        entryEntity.set(startType, "2");
        returnData.put("endmethod", "2");
        entryEntity.set(endType, "2");
    }

    /**
     * 页面跟随日历选择设置日期
     */
    private void setPageDate(String startDateStr, String endDateStr) {
        // Takes the raw strings from the calendar; passing empty strings clears the fields.
        getModel().setValue("startdate", startDateStr);
        getModel().setValue("enddate", endDateStr);
    }

    /**
     * 初始化日历
     */
    private void initCalendar(Map<String, Object> customParams) {
        // Holds at most two entries, the start and end of the range.
        List<String> value = new ArrayList<>(2);
        CustomControl customcontrol = (CustomControl) getView().getControl("customcalendar");
        CustomControlInteractModel customControlModel = new CustomControlInteractModel();
        customControlModel.setEvent(CustomControlInteractEnum.INIT.getEvent());

        CalendarChooseInitModel calendarChooseInitModel = new CalendarChooseInitModel();
        calendarChooseInitModel.setCalendarType(CalendarChooseTypeEnum.RANGE);

        // Seeding needs a non-null startdate, and enddate is then read without a null check, so
        // callers that pass startdate must also pass enddate.
        if (customParams.size() > 0 && customParams.get("startdate") != null) {
            value.add(customParams.get("startdate").toString());
            value.add(customParams.get("enddate").toString());
            calendarChooseInitModel.setDateList(value);
            setPageDate(customParams.get("startdate").toString(), customParams.get("enddate").toString());
            // The calendar opens on the month of the start date.
            calendarChooseInitModel.setCurrentMonth(value.get(0));
        }

        customControlModel.setArgs(calendarChooseInitModel);
        customControlModel.setTimestamp(System.currentTimeMillis());
        // If no range was passed, the control still receives the INIT event in range mode, but
        // with no dates.
        customcontrol.setData(customControlModel);
    }

    /**
     * 发送数据给自定义控件
     *
     * @param dateList 日期列表数据
     */
    private void sendToCustomControl(List<String> dateList) {
        CustomControl customcontrol = (CustomControl) getView().getControl("customcalendar");
        CustomControlInteractModel customControlModel = new CustomControlInteractModel();
        // Unlike initCalendar this sends a DATE_DATA event, which only replaces the selected dates
        // and keeps the range mode.
        customControlModel.setEvent(CustomControlInteractEnum.DATE_DATA.getEvent());
        customControlModel.setArgs(dateList);
        customControlModel.setTimestamp(System.currentTimeMillis());
        customcontrol.setData(customControlModel);
    }
}
