package kd.wtc.wtbs.business.util.attfilef7;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 考勤档案选择工具
 */
public final class AttFileF7Utils {

    private static final HRBaseServiceHelper ATT_FILE_VERSIONS = new HRBaseServiceHelper("wtp_attfilebase");

    private AttFileF7Utils() {
    }

    /**
     * The business ids of attendance-file versions, in the order of the version ids; null for an
     * unknown version.
     */
    public static List<Long> batchQueryAttFileBoidByVid(List<Long> versionIds) {
        Map<Long, Long> boids = Arrays.stream(ATT_FILE_VERSIONS.query("id,boid", new QFilter("id", "in", versionIds).toArray()))
            .collect(Collectors.toMap(version -> version.getLong("id"), version -> version.getLong("boid")));
        return versionIds.stream().map(boids::get).collect(Collectors.toList());
    }
}
