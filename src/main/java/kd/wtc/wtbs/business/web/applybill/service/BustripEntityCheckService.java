package kd.wtc.wtbs.business.web.applybill.service;

import java.time.LocalTime;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;

/**
 * 出差分录校验：一次校验一行出差分录，先以 initBean 设置
 */
public class BustripEntityCheckService {

    private static final String PROJECT = "wtc-wtbs-business";

    private Long attFileBoId;
    private DynamicObject entryEntity;
    private UnifyBillApplyAttr attr;

    /**
     * Sets the attendance file, the entry row and the bill it belongs to for the checks.
     */
    public void initBean(Long attFileBoId, UnifyBillEnum billEnum, ApplyBillCheckEnum checkEnum, DynamicObject entryEntity,
        UnifyBillApplyAttr attr) {
        this.attFileBoId = attFileBoId;
        this.entryEntity = entryEntity;
        this.attr = attr;
    }

    /**
     * The date checks, then the trip type's base setting: a type for whole days only takes whole
     * days at both ends.
     */
    public BillResponse checkBaseSet() {
        BillResponse response = checkStartDateAndEndDate();
        DynamicObject tripType = entryEntity.getDynamicObject("busitriptype");
        if (tripType != null && tripType.getBoolean("dayonly")
            && !("2".equals(entryEntity.getString("startmethod")) && "2".equals(entryEntity.getString("endmethod")))) {
            response.getMessage().add(ResManager.loadKDString("{0}只能按全天申请。", "BustripEntityCheckService_0", PROJECT, tripType.getString("name")));
        }
        return response;
    }

    /**
     * The row's dates: both given, the start not after the end, every day within a version of the
     * attendance file, and not overlapping the bill's other rows by date and time.
     */
    public BillResponse checkStartDateAndEndDate() {
        BillResponse response = new BillResponse();
        Date start = entryEntity.getDate("startdate");
        Date end = entryEntity.getDate("enddate");
        if (start == null || end == null) {
            response.getMessage().add(ResManager.loadKDString("请填写出差开始日期和结束日期。", "BustripEntityCheckService_1", PROJECT));
            return response;
        }
        if (start.after(end)) {
            response.getMessage().add(ResManager.loadKDString("出差开始日期不能晚于结束日期。", "BustripEntityCheckService_2", PROJECT));
        }
        QFilter touching = new QFilter("boid", "=", attFileBoId).and("startdate", "<=", end).and("enddate", ">=", start);
        DynamicObject[] versions = new HRBaseServiceHelper("wtp_attfilebase").query("startdate,enddate", touching.toArray());
        Arrays.sort(versions, Comparator.comparing(version -> version.getDate("startdate")));
        Calendar covered = Calendar.getInstance();
        covered.setTime(start);
        for (DynamicObject version : versions) {
            if (!version.getDate("startdate").after(covered.getTime()) && !version.getDate("enddate").before(covered.getTime())) {
                covered.setTime(version.getDate("enddate"));
                covered.add(Calendar.DATE, 1);
            }
        }
        if (!covered.getTime().after(end)) {
            response.getMessage().add(ResManager.loadKDString("出差日期不在考勤档案的有效期内。", "BustripEntityCheckService_3", PROJECT));
        }
        UnifyBillEntityCheckContext context = attr.getBillEntityCheckContext();
        DynamicObjectCollection rows = context.getBillDy().getDynamicObjectCollection(context.getEntryKey());
        for (int row = 0; row < rows.size(); row++) {
            DynamicObject other = rows.get(row);
            if (row != context.getEntryIndex() && other.getDate("startdate") != null && other.getDate("enddate") != null
                && at(entryEntity, "start") < at(other, "end") && at(other, "start") < at(entryEntity, "end")) {
                response.getMessage().add(ResManager.loadKDString("与第{0}行出差时间重叠。", "BustripEntityCheckService_4", PROJECT, row + 1));
            }
        }
        return response;
    }

    /**
     * The row's start or end ("start"/"end") in minutes: its date, then its time on that day: the
     * half day ("0" first, "1" second), the custom time ("3"), or else the whole day.
     */
    private static long at(DynamicObject row, String side) {
        String method = row.getString(side + "method");
        long minutes = "3".equals(method) ? LocalTime.parse(row.getString(side + "datestr")).toSecondOfDay() / 60
            : "start".equals(side) ? ("1".equals(method) ? 720 : 0) : ("0".equals(method) ? 720 : 1440);
        return row.getDate(side + "date").getTime() / 60000 + minutes;
    }
}
