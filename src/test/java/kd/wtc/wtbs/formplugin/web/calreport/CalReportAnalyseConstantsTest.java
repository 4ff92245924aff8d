/*
 * Checks that two CalReportAnalyseConstants labels resolve to their text, one through getDesc and
 * one through loadKDString.
 */
package kd.wtc.wtbs.formplugin.web.calreport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CalReportAnalyseConstantsTest {

    @Test
    void labelsLoadTheirText() {
        assertEquals("引擎回调", CalReportAnalyseConstants.ENGINE_CALLBACK.getDesc());
        assertEquals("任务耗时(毫秒)", CalReportAnalyseConstants.TASK_COST.loadKDString());
    }
}
