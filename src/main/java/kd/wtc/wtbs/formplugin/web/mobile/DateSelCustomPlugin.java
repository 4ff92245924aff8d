/*
 * Drives a mobile date-range picker. A custom calendar control reports the chosen start and end
 * dates, and the plugin copies them into model fields, date labels and a set of tappable start and
 * end time-type labels: two half-day kinds, whole day and custom time. All state lives in the page
 * cache: the allowed time types and step from the caller, the start and end type codes "0" to "3",
 * the custom times firsttime and secondtime, and the isSameDate flag. beforeBindData seeds that
 * cache and the calendar from the custom params. customEvent, click and closedCallBack then update
 * it as the user picks dates, types and times, and custom times are chosen in a modal
 * wtbs_timerange form. On confirm, a business-trip page runs entry checks against the parent bill
 * view and, if they pass, returns the data to the parent and closes.
 */
package kd.wtc.wtbs.formplugin.web.mobile;

import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.wtc.wtbs.business.web.applybill.service.BustripEntityCheckService;
import kd.wtc.wtbs.common.components.DateSelCustomConstants;
import kd.wtc.wtbs.common.components.TypeSelCusStyleEnum;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.CalendarChooseTypeEnum;
import kd.wtc.wtbs.common.enums.CustomControlInteractEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.model.customcontrol.CalendarChooseInitModel;
import kd.wtc.wtbs.common.model.customcontrol.CustomControlInteractModel;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 *
 * 类描述：自定义日历控件
 *
 */
public final class DateSelCustomPlugin extends AbstractMobFormPlugin implements RowClickEventListener, DateSelCustomConstants {


    private static final Log LOG = LogFactory.getLog(DateSelCustomPlugin.class);
    /**
     * Keys of the four start-type labels; click sends a tap on any of them to clickStartDateType.
     * The order matches the codes "0" to "3" in START_LABLE.
     */
    private static Set<String> startDateType = ImmutableSetUtil.of("labelap3", "labelap4", "labelap5", "labelap6");
    /**
     * Keys of the four end-type labels; click sends a tap on any of them to clickEndDateType, in
     * the same code order as END_LABLE.
     */
    private static Set<String> endDateType = ImmutableSetUtil.of("labelap32", "labelap42", "labelap52", "labelap621");
    /**
     * Maps a start type code, as cached in starttimetype and passed in as startmethod, to its
     * label; initTime uses it to highlight the incoming choice. The codes match what
     * clickStartDateType writes, e.g. labelap5 writes "2".
     */
    private static Map<String, String> START_LABLE = ImmutableMapUtil.of("0", "labelap3", "1", "labelap4", "2", "labelap5", "3", "labelap6");
    /**
     * Maps an end type code, as cached in endtimetype and passed in as endmethod, to its label,
     * using the same codes that clickEndDateType writes.
     */
    private static Map<String, String> END_LABLE = ImmutableMapUtil.of("0", "labelap32", "1", "labelap42", "2", "labelap52", "3", "labelap621");
    /**
     * Page cache key for the JSON list of allowed WtcTimeRangeBtnTypeEnum values, written by
     * initApplyTimeCache and read by getTimeBtnEnumByCache.
     */
    private static final String APPLY_TIME_TYPE_CACHE = "applyTimeType";
    /**
     * Half-day controls, shown only when both half-day types are allowed; hideChoseType toggles
     * the whole set at once.
     */
    private static final Set<String> HALF_DAY_CONTROL = ImmutableSetUtil.of("labelap3", "labelap4", "labelap32", "labelap42", "labelap3212", "labelap4212",
            "labelap321", "labelap421", "labelap3211", "labelap4211");
    /**
     * Whole-day controls: hidden when DAY is not allowed, and disabled by afterBindData when DAY
     * is the only allowed type.
     */
    private static final Set<String> ALL_DAY_CONTROL = ImmutableSetUtil.of("labelap5", "labelap52121", "labelap52", "labelap521", "labelap5211");
    /**
     * Custom-time controls, shown only when CUSTOM is among the allowed types.
     */
    private static final Set<String> CUSTOM_CONTROL = ImmutableSetUtil.of("labelap6", "labelap62", "labelap622", "labelap621", "labelap6211");
    /**
     * Default start and end labels picked after a new range, keyed by the first allowed type; both
     * half-day kinds share labelap3 as start and labelap42 as end. It is an instance field filled
     * by the initializer below, so each plugin instance has its own map.
     */
    private Map<WtcTimeRangeBtnTypeEnum, Tuples.Tuple2<String, String>> DEFAULT_CHOSE = new NullableConcurrentHashMap<>(16);

    {
        DEFAULT_CHOSE.put(WtcTimeRangeBtnTypeEnum.HALF_UP, new Tuples.Tuple2<>("labelap3", "labelap42"));
        DEFAULT_CHOSE.put(WtcTimeRangeBtnTypeEnum.HALF_DOWN, new Tuples.Tuple2<>("labelap3", "labelap42"));
        DEFAULT_CHOSE.put(WtcTimeRangeBtnTypeEnum.DAY, new Tuples.Tuple2<>("labelap5", "labelap52"));
        DEFAULT_CHOSE.put(WtcTimeRangeBtnTypeEnum.CUSTOM, new Tuples.Tuple2<>("labelap6", "labelap621"));
    }


    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Click handling covers only the eight type labels and the two buttons; the other labels
        // in the control sets get no click handling here.
        this.addClickListeners(new String[]{"labelap3", "labelap4", "labelap5", "labelap6"});
        this.addClickListeners(new String[]{"labelap32", "labelap42", "labelap52", "labelap621"});
        this.addClickListeners(new String[]{"btndetermine"});
        this.addClickListeners(new String[]{"btnempty"});
    }


    @Override
    public void beforeBindData(EventObject eventObject) {
        // Must run first, because hideChoseType below and later getDefaultType read the
        // allowed-type list this writes into the page cache.
        initApplyTimeCache();
        super.beforeBindData(eventObject);

        // 获取页面传递过来的数据
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Runs even with no params, so the calendar always gets its INIT push. When a startdate is
        // passed it also calls setPageDate, and initTime then overrides part of that layout.
        initCalendar(customParams);
        //根据传递过来的参数控制页面内容
        if (customParams.size() > 0 && customParams.get("startdate") != null && customParams.get("startmethod") != null) {
            initTime(customParams);
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelapsta", "flexpanelapallday", "flexpanelapend"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"alllableflex"});
        }
        hideChoseType();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        List<WtcTimeRangeBtnTypeEnum> timeBtnEnumByCache = getTimeBtnEnumByCache();
        // When DAY is the only allowed type, hideChoseType leaves the whole-day labels visible and
        // this disables them, so they cannot be clicked away.
        if (timeBtnEnumByCache != null && timeBtnEnumByCache.size() == 1 && timeBtnEnumByCache.get(0) == WtcTimeRangeBtnTypeEnum.DAY) {
            this.getView().setEnable(Boolean.FALSE, ALL_DAY_CONTROL.toArray(new String[0]));
        }
    }

    private void hideChoseType() {
        // Half-day controls need both HALF_UP and HALF_DOWN in the allowed list; either one alone
        // hides them.
        List<WtcTimeRangeBtnTypeEnum> timeBtnEnumByCache = getTimeBtnEnumByCache();
        boolean containsHalf = timeBtnEnumByCache.contains(WtcTimeRangeBtnTypeEnum.HALF_DOWN) && timeBtnEnumByCache.contains(WtcTimeRangeBtnTypeEnum.HALF_UP);
        boolean containsAll = timeBtnEnumByCache.contains(WtcTimeRangeBtnTypeEnum.DAY);
        boolean containsCustom = timeBtnEnumByCache.contains(WtcTimeRangeBtnTypeEnum.CUSTOM);
        this.getView().setVisible(containsHalf, HALF_DAY_CONTROL.toArray(new String[0]));
        this.getView().setVisible(containsAll, ALL_DAY_CONTROL.toArray(new String[0]));
        this.getView().setVisible(containsCustom, CUSTOM_CONTROL.toArray(new String[0]));

    }

    private void initApplyTimeCache() {

        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Reads APPLY_TIME_TYPE, a list of integer codes, and maps each with getEnumByCode in the
        // given order; that order decides the default selection later. With no codes, all four
        // types are allowed.
        List<WtcTimeRangeBtnTypeEnum> initType = new ArrayList<>(10);
        if (WTCCollections.isNotEmpty(customParams)) {
            List<Integer> applyTypes = (List<Integer>) customParams.get("APPLY_TIME_TYPE");

            if (WTCCollections.isNotEmpty(applyTypes)) {
                for (Integer typeCode : applyTypes) {
                    initType.add(WtcTimeRangeBtnTypeEnum.getEnumByCode(typeCode));
                }
            }
            // Step defaults to 1. Any non-blank value is parsed through its string form, so a
            // non-numeric value throws NumberFormatException. It is cached only when custom params
            // exist, and showTimeRange forwards whatever is cached.
            int step = 1;
            Object stepObj = customParams.get("APPLY_TIME_STEP");
            if (stepObj != null && HRStringUtils.isNotEmpty(stepObj + "")) {
                step = Integer.parseInt(stepObj + "");
            }
            this.getView().getPageCache().put("APPLY_TIME_STEP", step + "");
        }

        if (WTCCollections.isEmpty(initType)) {
            initType = Lists.newArrayList(WtcTimeRangeBtnTypeEnum.HALF_UP, WtcTimeRangeBtnTypeEnum.HALF_DOWN,
                    WtcTimeRangeBtnTypeEnum.DAY, WtcTimeRangeBtnTypeEnum.CUSTOM);
        }
        // Stored as a JSON string because the page cache holds strings; getTimeBtnEnumByCache
        // parses it back in the same order.
        this.getView().getPageCache().put(APPLY_TIME_TYPE_CACHE, JSON.toJSONString(initType));
    }

    private List<WtcTimeRangeBtnTypeEnum> getTimeBtnEnumByCache() {
        String applyType = this.getView().getPageCache().get(APPLY_TIME_TYPE_CACHE);
        // An empty list is returned when nothing is cached, so callers can call contains and
        // isEmpty without a null check.
        if (HRStringUtils.isEmpty(applyType)) {
            return Collections.emptyList();
        }
        return JSON.parseArray(applyType, WtcTimeRangeBtnTypeEnum.class);
    }

    @Override
    public void customEvent(CustomEventArgs cea) {
        // The args from the calendar are a JSON string list of dates. Empty args return early, and
        // only a two-element list (start then end, as yyyy-MM-dd) is handled; any other size is
        // ignored.
        if ("".equals(cea.getEventArgs())) {
            return;
        }
        List<String> dateChoose = (List<String>) SerializationUtils.fromJsonString(cea.getEventArgs(), List.class);
        if (dateChoose.size() == 2) {
            // A new range drops the previous custom times and type codes and unhighlights all
            // eight labels before a default is applied.
            Map<String, Object> unCheckedMap = getUnCheckedMap();
            // 根据选择的日期控制页面的显示内容
            this.getView().getPageCache().put("firsttime", null);
            this.getView().getPageCache().put("secondtime", null);

            this.getView().getPageCache().put("starttimetype", null);
            this.getView().getPageCache().put("endtimetype", null);
            this.getView().updateControlMetadata("labelap3", unCheckedMap);
            this.getView().updateControlMetadata("labelap4", unCheckedMap);
            this.getView().updateControlMetadata("labelap5", unCheckedMap);
            this.getView().updateControlMetadata("labelap6", unCheckedMap);
            this.getView().updateControlMetadata("labelap32", unCheckedMap);
            this.getView().updateControlMetadata("labelap42", unCheckedMap);
            this.getView().updateControlMetadata("labelap52", unCheckedMap);
            this.getView().updateControlMetadata("labelap621", unCheckedMap);

            // Set to same-date first; setPageDate resets it to "0" and sets "1" again only when
            // the two strings match.
            this.getView().getPageCache().put("isSameDate", "1");
            setStartOptionDate();
            setEndOptionDate();
            setPageDate(dateChoose.get(0), dateChoose.get(1));

            // Applies the default pair for the first allowed type through the same methods a tap
            // uses. For example, allowed [DAY, CUSTOM] gives labelap5 and labelap52, so both codes
            // become "2". If the default start is labelap6, the time picker opens at once.
            Tuples.Tuple2<String, String> defaultType = getDefaultType();
            this.clickStartDateType(defaultType.item1, getSelectMap(), getUnCheckedMap());
            this.clickEndDateType(defaultType.item2, getSelectMap(), getUnCheckedMap());
        }
    }

    private Tuples.Tuple2<String, String> getDefaultType() {
        List<WtcTimeRangeBtnTypeEnum> timeBtnEnumByCache = getTimeBtnEnumByCache();
        // Falls back to the DAY pair when the allowed list is empty or the first type's pair has a
        // null side. The fallback is copied into a new tuple, while a found pair is returned as
        // stored in DEFAULT_CHOSE.
        if (WTCCollections.isEmpty(timeBtnEnumByCache)) {
            Tuples.Tuple2<String, String> val = DEFAULT_CHOSE.get(WtcTimeRangeBtnTypeEnum.DAY);
            return new Tuples.Tuple2<>(val.item1, val.item2);
        }

        // 取第一个可用的时间类型作为默认选中
        WtcTimeRangeBtnTypeEnum defaultType = timeBtnEnumByCache.get(0);
        Tuples.Tuple2<String, String> defaultShow = DEFAULT_CHOSE.get(defaultType);
        if (defaultShow.item1 != null && defaultShow.item2 != null) {
            return defaultShow;
        }
        Tuples.Tuple2<String, String> val = DEFAULT_CHOSE.get(WtcTimeRangeBtnTypeEnum.DAY);
        return new Tuples.Tuple2<>(val.item1, val.item2);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Dispatches by control key: start labels, then end labels, then the two buttons. Fresh
        // style maps are built on every click and passed down.
        Map<String, Object> selectMap = getSelectMap();
        Map<String, Object> unCheckedMap = getUnCheckedMap();

        if (startDateType.contains(key)) {
            clickStartDateType(key, selectMap, unCheckedMap);
        } else if (endDateType.contains(key)) {
            clickEndDateType(key, selectMap, unCheckedMap);
        } else {
            switch (key) {
                case "btndetermine":
                    Map<String, String> returnData = new HashMap<>(16);
                    LOG.info("DateSelCustomPlugin.click.DETERMINE.starttime:{}", System.currentTimeMillis());
                    // submitCheck returns true to block, so a failed check keeps the form open and
                    // returns nothing.
                    if (submitCheck(returnData))
                        return;
                    LOG.info("DateSelCustomPlugin.click.DETERMINE.endtime:{}", System.currentTimeMillis());

                    // The map filled during submitCheck goes to the parent before the form closes.
                    this.getView().returnDataToParent(returnData);
                    this.getView().close();
                    break;
                case "btnempty":
                    // An empty list tells the calendar to clear its selection; setDateTimeComp
                    // then resets the labels, type codes and model dates.
                    List<String> dateList = new ArrayList<>(1);
                    sendToCustomControl(dateList);
                    setDateTimeComp();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Receives the result of the modal time picker. The action id shows whether it was opened
        // from the custom start label (firstTimeRange) or the custom end label (secondTimeRange).
        super.closedCallBack(closedCallBackEvent);
        Object returnDataObj = closedCallBackEvent.getReturnData();
        if (StringUtils.equals(closedCallBackEvent.getActionId(), "firstTimeRange")) {
            if (null != returnDataObj) {
                // The string iscancelOper marks a cancelled picker; in that case nothing changes
                // and the previous times stay.
                if (!"iscancelOper".equals(returnDataObj) && returnDataObj instanceof Map) {
                    Map<String, List<String>> returnData = (Map<String, List<String>>) returnDataObj;
                    List<String> text = returnData.get("text");
                    // One time means a start time only; two mean a start and end on the same day.
                    // For example, [a, b] caches both and shows the label text a-b.
                    if (text.size() == 1) {
                        this.getView().getPageCache().put("firsttime", text.get(0));
                    } else {
                        this.getView().getPageCache().put("firsttime", text.get(0));
                        this.getView().getPageCache().put("secondtime", text.get(1));
                    }
                    Label label = this.getView().getControl("labelap6");
                    label.setText(StringUtils.join(text.toArray(), "-"));
                }

            } else {
                // A null result clears the custom choice. On a single day that means both codes
                // and both times, since the custom start also set the end; on a range it means
                // only the start side.
                if ("1".equals(this.getView().getPageCache().get("isSameDate"))) {
                    this.getView().getPageCache().put("starttimetype", null);
                    this.getView().getPageCache().put("endtimetype", null);
                    this.getView().getPageCache().put("firsttime", null);
                    this.getView().getPageCache().put("secondtime", null);
                } else {
                    this.getView().getPageCache().put("starttimetype", null);
                    this.getView().getPageCache().put("firsttime", null);
                }
                setStartOptionDate();
            }

        } else if (StringUtils.equals(closedCallBackEvent.getActionId(), "secondTimeRange")
                && !"iscancelOper".equals(returnDataObj)) {
            if (null != returnDataObj && returnDataObj instanceof Map) {
                Map<String, List<String>> returnData = (Map<String, List<String>>) returnDataObj;
                List<String> text = returnData.get("text");
                // Only a single returned time is cached as secondtime, but the label always shows
                // the first element.
                if (text.size() == 1) {
                    this.getView().getPageCache().put("secondtime", text.get(0));
                }
                Label label = this.getView().getControl("labelap621");
                label.setText(text.get(0));
            } else {
                this.getView().getPageCache().put("endtimetype", null);
                this.getView().getPageCache().put("secondtime", null);
                setEndOptionDate();
            }
        }
    }

    /**
     * 对起始时间类型进行操作，更新缓存中的时间类型
     *
     * @param key
     * @param selectMap
     * @param unCheckedMap
     */
    private void clickStartDateType(String key, Map<String, Object> selectMap, Map<String, Object> unCheckedMap) {
        // Unhighlights all start labels, and the end labels too except for the custom start, which
        // keeps the end highlight. It then highlights the tapped key and stores its code: labelap3
        // "0", labelap4 "1", labelap5 "2", labelap6 "3".
        this.getView().updateControlMetadata("labelap3", unCheckedMap);
        this.getView().updateControlMetadata("labelap4", unCheckedMap);
        this.getView().updateControlMetadata("labelap5", unCheckedMap);
        this.getView().updateControlMetadata("labelap6", unCheckedMap);
        if (!"labelap6".equals(key)) {
            this.getView().updateControlMetadata("labelap32", unCheckedMap);
            this.getView().updateControlMetadata("labelap42", unCheckedMap);
            this.getView().updateControlMetadata("labelap52", unCheckedMap);
            this.getView().updateControlMetadata("labelap621", unCheckedMap);
        }
        // Default panel layout for the two half-day starts; the whole-day and custom cases
        // override it below.
        this.getView().setVisible(Boolean.TRUE, new String[]{"flexpanelapsta"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelapend", "flexpanelapallday", "flexpanelapnotdis"});
        this.getView().updateControlMetadata(key, selectMap);
        switch (key) {
            case "labelap3":
                this.getView().getPageCache().put("starttimetype", "0");
                // On a single day the end code mirrors the start. Across days the end is chosen
                // separately, so custom times and the end code are cleared and both custom labels
                // are reset.
                if ("1".equals(this.getView().getPageCache().get("isSameDate"))) {
                    this.getView().getPageCache().put("endtimetype", "0");
                } else {
                    this.getView().getPageCache().put("firsttime", null);
                    this.getView().getPageCache().put("endtimetype", null);
                    this.getView().getPageCache().put("secondtime", null);
                    setStartOptionDate();
                    setEndOptionDate();
                }
                break;
            case "labelap4":
                this.getView().getPageCache().put("starttimetype", "1");
                if ("1".equals(this.getView().getPageCache().get("isSameDate"))) {
                    this.getView().getPageCache().put("endtimetype", "1");
                } else {
                    this.getView().getPageCache().put("firsttime", null);
                    this.getView().getPageCache().put("endtimetype", null);
                    this.getView().getPageCache().put("secondtime", null);
                    setStartOptionDate();
                    setEndOptionDate();
                }
                break;
            case "labelap5":
                this.getView().setVisible(Boolean.TRUE, new String[]{"flexpanelapallday"});
                this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelapsta", "flexpanelapend", "flexpanelapnotdis"});
                this.getView().getPageCache().put("starttimetype", "2");
                if ("1".equals(this.getView().getPageCache().get("isSameDate"))) {
                    this.getView().getPageCache().put("endtimetype", "2");
                } else {
                    this.getView().getPageCache().put("firsttime", null);
                    this.getView().getPageCache().put("endtimetype", null);
                    this.getView().getPageCache().put("secondtime", null);
                    setStartOptionDate();
                    setEndOptionDate();
                }
                break;
            case "labelap6":
                this.getView().setVisible(Boolean.TRUE, new String[]{"flexpanelapend"});
                this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelapsta", "flexpanelapallday", "flexpanelapnotdis"});
                this.getView().getPageCache().put("starttimetype", "3");
                // For a custom start on a single day, the end code is also "3" and the picker gets
                // timeType "2" with both cached times prefilled. Across days it gets timeType "1"
                // with only firsttime, and the end time is chosen through labelap621.
                String isSameDate = this.getView().getPageCache().get("isSameDate");
                String timeType = "1";
                if ("1".equals(isSameDate)) {
                    this.getView().getPageCache().put("endtimetype", "3");
                    timeType = "2";
                }
                List<String> timeRange = new ArrayList<>(2);

                if (this.getView().getPageCache().get("firsttime") != null) {
                    timeRange.add(this.getView().getPageCache().get("firsttime"));
                }
                if (this.getView().getPageCache().get("secondtime") != null && timeType.equals("2")) {
                    timeRange.add(this.getView().getPageCache().get("secondtime"));
                }
                // This action id sends the picker result to the firstTimeRange branch of
                // closedCallBack.
                CloseCallBack firstCloseCallBack = new CloseCallBack(this, "firstTimeRange");
                showTimeRange(timeType, timeRange, firstCloseCallBack);
                break;
        }
    }

    /***
     * 对结束时间类型进行操作，更新缓存中的时间类型
     * @param key
     * @param selectMap
     * @param unCheckedMap
     */
    private void clickEndDateType(String key, Map<String, Object> selectMap, Map<String, Object> unCheckedMap) {
        // Unhighlights the four end labels, highlights the tapped one and stores its code "0" to
        // "3" in endtimetype. Unlike the start side, it changes no panel visibility and never
        // touches the start code.
        this.getView().updateControlMetadata("labelap32", unCheckedMap);
        this.getView().updateControlMetadata("labelap42", unCheckedMap);
        this.getView().updateControlMetadata("labelap52", unCheckedMap);
        this.getView().updateControlMetadata("labelap621", unCheckedMap);
        this.getView().updateControlMetadata(key, selectMap);
        switch (key) {
            case "labelap32":
                this.getView().getPageCache().put("endtimetype", "0");
                break;
            case "labelap42":
                this.getView().getPageCache().put("endtimetype", "1");
                break;
            case "labelap52":
                this.getView().getPageCache().put("endtimetype", "2");

                break;
            case "labelap621":
                this.getView().getPageCache().put("endtimetype", "3");
                // The end picker always gets timeType "1", with secondtime prefilled when present;
                // its result arrives under secondTimeRange.
                List<String> timeRange = new ArrayList<>(2);
                if (this.getView().getPageCache().get("secondtime") != null) {
                    timeRange.add(this.getView().getPageCache().get("secondtime"));
                }
                CloseCallBack secondCloseCallBack = new CloseCallBack(this, "secondTimeRange");
                showTimeRange("1", timeRange, secondCloseCallBack);
                break;
        }
    }

    private void setStartOptionDate() {
        // Resets the custom start label to the localized placeholder from resource key
        // DateSelCustomPlugin_0; called whenever the custom start time is cleared.
        Label label = this.getView().getControl("labelap6");
        label.setText(ResManager.loadKDString("时分", "DateSelCustomPlugin_0", "wtc-wtbs-formplugin", new Object[0]));
    }

    private void setEndOptionDate() {
        // Same reset for the custom end label, used whenever the end time is cleared.
        Label label = this.getView().getControl("labelap621");
        label.setText(ResManager.loadKDString("时分", "DateSelCustomPlugin_0", "wtc-wtbs-formplugin", new Object[0]));
    }

    /**
     * @return boolean
     * @description 提交检查
     */
    private boolean submitCheck(Map<String, String> returnData) {

        // Returns true when the confirm must be blocked and false when returnData is ready. Any
        // page type other than BUSITRIP always blocks.
        String pageType = (String) this.getView().getFormShowParameter().getCustomParam("pagetype");
        if (TypeSelCusStyleEnum.BUSITRIP.getEvent().equals(pageType)) {
            // The caller passes the attendance file id as a Long and the bill entry as a
            // Base64-serialized DynamicObject.
            Long attFileBo = (Long) this.getView().getFormShowParameter().getCustomParam("attFileBo");
            String entryEntityStr = (String) this.getView().getFormShowParameter().getCustomParam("entryentity");
            DynamicObject entryEntity = (DynamicObject) SerializationUtils.deSerializeFromBase64(entryEntityStr);
            UnifyBillEnum infoEnum = UnifyBillEnum.TP;
            ApplyBillCheckEnum checkEnum = ApplyBillCheckEnum.BUSTRIP;


            // DateSelCustomUtil fills returnData for the entry using the listed field keys; a
            // false result blocks the confirm.
            boolean entryReturnDataSuccess = DateSelCustomUtil.setEntityReturnData(getModel(), getView(), returnData, entryEntity, "startdate", "enddate",
                    "startdatestr", "enddatestr", "startmethod", "endmethod");
            if (!entryReturnDataSuccess)
                return true;
            LOG.info("DateSelCustomPlugin.submitCheck.BUSITRIP.attFileBo:{}", attFileBo);
            LOG.info("DateSelCustomPlugin.submitCheck.BUSITRIP.entryEntity:{}", entryEntity);
            // A true result from showTipCheck blocks the confirm before any service check runs.
            if (DateSelCustomUtil.showTipCheck(this.getView(), returnData, entryEntity, "startdate", "enddate")) {
                return true;
            }
            // Checks run against the parent page's view without plugins; if no such view is found,
            // the confirm is blocked.
            String parentPageId = this.getView().getFormShowParameter().getParentPageId();
            IFormView viewNoPlugin = this.getView().getViewNoPlugin(parentPageId);
            if (viewNoPlugin == null) {
                return true;
            }
            BustripEntityCheckService bustripCheckService = WTCAppContextHelper.getBean(BustripEntityCheckService.class);
            // Sets up the check attributes with the parent's entity id and the save operation key.
            UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(this.getView().getFormShowParameter().getAppId(), viewNoPlugin.getEntityId());
            applyAttr.setEntityNumber(viewNoPlugin.getEntityId());
            applyAttr.setOpKey("save");

            // The check context finds the entry by zero-based row index in entryentity, so seq 1
            // becomes index 0.
            applyAttr.setBillEntityCheckContext(new UnifyBillEntityCheckContext(viewNoPlugin.getModel().getDataEntity(), entryEntity, (entryEntity.getInt("seq") - 1), "entryentity"));
            applyAttr.setBillDys(WTCCollections.modifiableList(viewNoPlugin.getModel().getDataEntity()));
            // Initialises the service with the file, bill kind, check kind, entry and attributes
            // before either check below is called.
            bustripCheckService.initBean(attFileBo, UnifyBillEnum.TP, checkEnum, entryEntity, applyAttr);

            // With a trip type set, the base-settings check runs; without one, only the start and
            // end dates are checked. Either way a failure shows its first message and blocks.
            if (entryEntity.get("busitriptype") != null) {
                LOG.info("DateSelCustomPlugin.submitCheck.busitriptype.starttime:{}", System.currentTimeMillis());
                BillResponse billResponse = bustripCheckService.checkBaseSet();
                LOG.info("DateSelCustomPlugin.submitCheck.busitriptype.endtime:{}", System.currentTimeMillis());
                if (!billResponse.isSuccess()) {
                    this.getView().showTipNotification(billResponse.getMessage().get(0));
                    LOG.info("DateSelCustomPlugin.submitCheck.BUSITRIP.Message:{}", billResponse.getMessage().get(0));
                    return true;
                }
            } else {
                BillResponse billResponse = bustripCheckService.checkStartDateAndEndDate();
                LOG.info("DateSelCustomPlugin.submitCheck.NOTYPE.billResponse:{}", billResponse);
                if (!billResponse.isSuccess()) {
                    this.getView().showTipNotification(billResponse.getMessage().get(0));
                    LOG.info("DateSelCustomPlugin.submitCheck.NOTYPE.Message:{}", billResponse.getMessage().get(0));
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }


    }

    /****
     * 弹框选择时间段
     * @param timeType
     * @param timeRange
     * @param closeCallBack
     */
    private void showTimeRange(String timeType, List<String> timeRange, CloseCallBack closeCallBack) {
        // Opens wtbs_timerange as a modal carrying the time type, the prefilled times and the
        // cached step. The callback's action id decides which branch of closedCallBack handles the
        // result.
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId("wtbs_timerange");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("timeType", timeType);
        showParameter.setCustomParam("timeRange", timeRange);
        showParameter.setCustomParam("APPLY_TIME_STEP", this.getView().getPageCache().get("APPLY_TIME_STEP"));
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
    }

    /***
     * 设置页面选择日期，以及相关数据
     */
    private void setPageDate(String startDateStr, String endDateStr) {
        // Both dates are parsed as yyyy-MM-dd; days is then the number of whole days strictly
        // between them.
        Date startDate = WTCDateUtils.str2Date(startDateStr, "yyyy-MM-dd");
        Date endDate = WTCDateUtils.str2Date(endDateStr, "yyyy-MM-dd");
        long startTime = startDate.getTime();
        long endTime = endDate.getTime();
        //获取时间差，毫秒值
        int days = (int) ((endTime - startTime) / (1000 * 60 * 60 * 24)) - 1;
        // Shows the summary row and the plain panel and hides the detail panels until a type is
        // chosen.
        this.getView().setVisible(Boolean.TRUE, new String[]{"alllableflex"});
        this.getView().setVisible(Boolean.TRUE, new String[]{"flexpanelapnotdis"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelapsta", "flexpanelapallday", "flexpanelapend"});

        // Reset on every call, so the flag always matches the range just set.
        this.getView().getPageCache().put("isSameDate", "0");
        // Same date: only start and end are set, and the middle row and date headings are hidden.
        if (startDateStr.equals(endDateStr)) {
            this.getView().getPageCache().put("isSameDate", "1");
            this.getModel().setValue("startdate", startDateStr);
            this.getModel().setValue("enddate", endDateStr);
            setDateText(startDateStr, "startdatestr");
            setDateText(endDateStr, "enddatestr");
            this.getView().setVisible(Boolean.FALSE, new String[]{"labelap1", "labelap2", "flexpanelap31", "flexpanelap41", "flexpanelap311", "flexpanelap42"});
        } else if (days > 0) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"labelap1", "labelap2", "flexpanelap31", "flexpanelap41", "flexpanelap311", "flexpanelap42"});
            this.getModel().setValue("startdate", startDateStr);
            this.getModel().setValue("enddate", endDateStr);
            setDateText(startDateStr, "startdatestr");
            setDateText(endDateStr, "enddatestr");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendarStr = Calendar.getInstance();
            calendarStr.setTime(startDate);
            calendarStr.add(Calendar.DATE, 1);
            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTime(endDate);
            calendarEnd.add(Calendar.DATE, -1);
            // Example: two days apart makes start+1 equal to end-1, giving a single middle date;
            // three days apart leaves them different, giving a range.
            if (calendarStr.getTime().getTime() == calendarEnd.getTime().getTime()) {
                this.getModel().setValue("middate", dateFormat.format(calendarStr.getTime()));
                setText(WTCInteDateUtil.formatDateBySysTzAndUserFmt(calendarStr.getTime()), "middatestr");
            } else {
                this.getModel().setValue("middate", dateFormat.format(calendarStr.getTime()) + "~" + dateFormat.format(calendarEnd.getTime()));
                setText(WTCInteDateUtil.formatDateBySysTzAndUserFmt(calendarStr.getTime())
                        + "~" + WTCInteDateUtil.formatDateBySysTzAndUserFmt(calendarEnd.getTime()), "middatestr");
            }

        } else {
            // Adjacent days, or an end before the start: the headings are shown but flexpanelap31
            // and flexpanelap41 are hidden again, and middate is left as it was.
            this.getView().setVisible(Boolean.TRUE, new String[]{"labelap1", "labelap2", "flexpanelap31", "flexpanelap41", "flexpanelap311", "flexpanelap42"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap31", "flexpanelap41"});

            this.getModel().setValue("startdate", startDateStr);
            this.getModel().setValue("enddate", endDateStr);
            setDateText(startDateStr, "startdatestr");
            setDateText(endDateStr, "enddatestr");
        }
    }


    /**
     * 将时间类型的文字标签改为字符串显示
     *
     * @param dateValue
     * @param labelKey
     */
    private void setDateText(Object dateValue, String labelKey) {
        // A missing control is skipped. Null or empty input clears the label; a non-empty string
        // is parsed as yyyy-MM-dd and shown in the user's format, and if parsing yields null the
        // label keeps its old text.
        Label label = getView().getControl(labelKey);
        if (label != null) {
            String dateStr = dateValue != null ? dateValue.toString() : "";
            if (HRStringUtils.isNotEmpty(dateStr)) {
                Date date = WTCDateUtils.str2Date(dateStr, "yyyy-MM-dd");
                if (date != null) {
                    label.setText(WTCInteDateUtil.formatDateBySysTzAndUserFmt(date));
                }
            } else {
                label.setText("");
            }
        }
    }

    private void setText(Object text, String labelKey) {
        // Like setDateText but shows the value as given, with null turned into an empty string.
        Label label = getView().getControl(labelKey);
        if (label != null) {
            String textStr = text != null ? text.toString() : "";
            label.setText(textStr);
        }
    }

    /***
     * 获取时间类型选中时边框横线显示
     * @return
     */
    private Map<String, Object> getSelectMap() {
        // Builds a new map on each call for updateControlMetadata: values under fc and bc, and
        // under s then b the same border for each of r, l, t and b.
        Map<String, Object> mainMap = new HashMap<>(3);
        Map<String, Object> sMap = new HashMap<>(1);
        Map<String, Object> bMap = new HashMap<>(4);
        bMap.put("r", "1px_solid_var(--kd-cq-theme-color, #276ff5)");
        bMap.put("l", "1px_solid_var(--kd-cq-theme-color, #276ff5)");
        bMap.put("t", "1px_solid_var(--kd-cq-theme-color, #276ff5)");
        bMap.put("b", "1px_solid_var(--kd-cq-theme-color, #276ff5)");
        sMap.put("b", bMap);
        mainMap.put("fc", "var(--kd-cq-theme-color, #276ff5)");
        mainMap.put("bc", "#F2F9FF");
        mainMap.put("s", sMap);
        return mainMap;
    }

    /**
     * 获取非选中时边框线隐藏
     *
     * @return
     */
    private Map<String, Object> getUnCheckedMap() {
        // Same shape as getSelectMap with its own values; it is applied to every type label that
        // is not the current choice.
        Map<String, Object> mainMap = new HashMap<>(3);
        Map<String, Object> sMap = new HashMap<>(1);
        Map<String, Object> bMap = new HashMap<>(4);
        bMap.put("r", "1px_solid_#F2F2F2");
        bMap.put("l", "1px_solid_#F2F2F2");
        bMap.put("t", "1px_solid_#F2F2F2");
        bMap.put("b", "1px_solid_#F2F2F2");
        sMap.put("b", bMap);
        mainMap.put("fc", "#212121");
        mainMap.put("bc", "#F2F2F2");
        mainMap.put("s", sMap);
        return mainMap;
    }


    /***
     * 初始化日历控件，按传入的起止日期设置选中范围
     */
    private void initCalendar(Map<String, Object> customParams) {
        // Always pushes an INIT event in RANGE mode to customcalendar. With a startdate param it
        // also expects enddate, preselects both, opens on the start date's month and lays out the
        // page through setPageDate.
        List<String> value = new ArrayList<>(2);
        CustomControl customcontrol = (CustomControl) this.getView().getControl("customcalendar");
        CustomControlInteractModel customControlModel = new CustomControlInteractModel();
        customControlModel.setEvent(CustomControlInteractEnum.INIT.getEvent());
        CalendarChooseInitModel calendarChooseInitModel = new CalendarChooseInitModel();
        calendarChooseInitModel.setCalendarType(CalendarChooseTypeEnum.RANGE);
        if (customParams.size() > 0 && customParams.get("startdate") != null) {
            value.add(customParams.get("startdate").toString());
            value.add(customParams.get("enddate").toString());
            calendarChooseInitModel.setDateList(value);
            setPageDate(customParams.get("startdate").toString(), customParams.get("enddate").toString());
            calendarChooseInitModel.setCurrentMonth(value.get(0));
        }
        customControlModel.setArgs(calendarChooseInitModel);
        customControlModel.setTimestamp(System.currentTimeMillis());
        customcontrol.setData(customControlModel);

    }


    /**
     * 主动推送数据
     *
     * @param dateList
     */
    private void sendToCustomControl(List<String> dateList) {
        // Pushes a DATE_DATA event with the given list; btnempty sends an empty list to clear the
        // calendar.
        CustomControl customcontrol = (CustomControl) this.getView().getControl("customcalendar");
        CustomControlInteractModel customControlModel = new CustomControlInteractModel();
        customControlModel.setEvent(CustomControlInteractEnum.DATE_DATA.getEvent());
        customControlModel.setArgs(dateList);
        customControlModel.setTimestamp(System.currentTimeMillis());
        customcontrol.setData(customControlModel);

    }

    private void setDateTimeComp() {
        // Full reset after emptying: unhighlights all eight labels, resets the custom labels,
        // clears both type codes, the model dates and the date labels, and hides every panel.
        // firsttime, secondtime and isSameDate stay in the cache until the next range or custom
        // pick overwrites them.
        Map<String, Object> unCheckedMap = getUnCheckedMap();
        this.getView().updateControlMetadata("labelap3", unCheckedMap);
        this.getView().updateControlMetadata("labelap4", unCheckedMap);
        this.getView().updateControlMetadata("labelap5", unCheckedMap);
        this.getView().updateControlMetadata("labelap6", unCheckedMap);
        this.getView().updateControlMetadata("labelap32", unCheckedMap);
        this.getView().updateControlMetadata("labelap42", unCheckedMap);
        this.getView().updateControlMetadata("labelap52", unCheckedMap);
        this.getView().updateControlMetadata("labelap621", unCheckedMap);

        setStartOptionDate();
        setEndOptionDate();
        this.getView().getPageCache().put("starttimetype", null);
        this.getView().getPageCache().put("endtimetype", null);
        this.getModel().setValue("startdate", null);
        this.getModel().setValue("enddate", null);
        setDateText("", "startdatestr");
        setDateText("", "enddatestr");
        this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelapsta", "flexpanelapallday", "flexpanelapend"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"alllableflex"});
    }

    /**
     * 页面初始化控制特殊配置
     *
     * @param customParams
     */
    private void initTime(Map<String, Object> customParams) {
        // Requires startdate, enddate, startmethod and endmethod to be non-null, and startdatestr
        // and enddatestr as well when startmethod is "3".
        this.getModel().setValue("startdate", customParams.get("startdate").toString());
        this.getModel().setValue("enddate", customParams.get("enddate").toString());
        setDateText(customParams.get("startdate"), "startdatestr");
        setDateText(customParams.get("enddate"), "enddatestr");

        // The incoming method codes are cached unchanged, so they must use the same "0" to "3"
        // codes that the label clicks write.
        this.getView().getPageCache().put("starttimetype", customParams.get("startmethod").toString());
        this.getView().getPageCache().put("endtimetype", customParams.get("endmethod").toString());
        // For a custom start, the date-string params carry the times: startdatestr becomes
        // firsttime and enddatestr becomes secondtime.
        if ("3".equals(customParams.get("startmethod").toString())) {
            this.getView().getPageCache().put("firsttime", customParams.get("startdatestr").toString());
            this.getView().getPageCache().put("secondtime", customParams.get("enddatestr").toString());
        }
        Map<String, Object> selectMap = getSelectMap();
        // The lookups use the raw param object, so only a String code matches a key in START_LABLE
        // or END_LABLE.
        this.getView().updateControlMetadata(START_LABLE.get(customParams.get("startmethod")), selectMap);
        this.getView().updateControlMetadata(END_LABLE.get(customParams.get("endmethod")), selectMap);

        this.getView().setVisible(Boolean.TRUE, new String[]{"alllableflex"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelapend", "flexpanelapsta", "flexpanelapallday", "flexpanelapnotdis"});
        // On a single day every detail panel stays hidden, and custom times are shown joined as
        // start-end in labelap6. Across days, the panel that matches the start method is shown,
        // with custom times split over the two custom labels.
        if (customParams.get("startdate").toString().equals(customParams.get("enddate").toString())) {
            if (customParams.get("startmethod").toString().equals("3")) {
                String time = customParams.get("startdatestr") + "-" + customParams.get("enddatestr");
                Label label = this.getView().getControl("labelap6");
                label.setText(time);
            }
            this.getView().setVisible(Boolean.FALSE, new String[]{"labelap1"});
        } else {
            if (customParams.get("startmethod").toString().equals("3")) {
                Label label = this.getView().getControl("labelap6");
                label.setText(customParams.get("startdatestr").toString());
                Label label1 = this.getView().getControl("labelap621");
                label1.setText(customParams.get("enddatestr").toString());
                this.getView().setVisible(Boolean.TRUE, new String[]{"flexpanelapend"});
            } else if (customParams.get("startmethod").toString().equals("2")) {
                this.getView().setVisible(Boolean.TRUE, new String[]{"flexpanelapallday"});
            } else {
                this.getView().setVisible(Boolean.TRUE, new String[]{"flexpanelapsta"});
            }

        }

    }

}
