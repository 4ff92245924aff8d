/*
 * Turns attendance-file business ids into AttFileInfo records by reading each id's versions from
 * the version store and keeping only the organisation of the version with the greatest start date.
 */
package kd.wtc.wtbs.business.web;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuthBase;
import kd.wtc.wtbs.common.model.attfileauth.AttFileInfo;

/**
 * 考勤档案服务
 */
public final class WTCAttFileService {

    private WTCAttFileService() {
    }

    /**
     * The information of the attendance files (business ids) that have a version: each with the
     * organisation of its newest version.
     */
    public static List<AttFileInfo> queryAttFileInfoByIds(List<Long> attFileIds) {
        // The list is sized for every id, but an id with no version adds nothing, so the result
        // can be shorter than the input and its positions need not match the input's.
        List<AttFileInfo> infos = new ArrayList<>(attFileIds.size());
        HRBaseServiceHelper versions = new HRBaseServiceHelper("wtp_attfilebase");
        for (Long attFileId : attFileIds) {
            // Each id gets its own query, and only org and startdate of its versions are used.
            Arrays.stream(versions.query("boid,org,startdate", new QFilter("boid", "=", attFileId).toArray()))
                .max(Comparator.comparing(version -> version.getDate("startdate")))
                .ifPresent(version -> infos.add(new AttFileInfo(new AttFileAuthBase(attFileId,
                    new AttFileAuthBase(version.getLong("org"), null)))));
        }
        return infos;
    }
}
