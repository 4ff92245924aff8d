package kd.wtc.wtbs.common.util;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 灰度发布状态
 */
public final class WTCGrayscaleUtils {

    private WTCGrayscaleUtils() {
    }

    /**
     * Whether the QT formula is published: some scope of it has been opened (wtbs_grayscalepublish).
     */
    public static boolean isQTFormulaOpen() {
        return new HRBaseServiceHelper("wtbs_grayscalepublish")
            .queryOne("id", new QFilter("number", "=", "qtformula").and("open", "=", true).toArray()) != null;
    }
}
