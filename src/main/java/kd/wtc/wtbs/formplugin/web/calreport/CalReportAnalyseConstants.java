/*
 * Defines the localized labels used by the calculation-report analysis page as chart axis and
 * series names and as color-map keys. Each constant wraps a MultiLangEnumBridge holding the
 * default text, a resource key, and the resource project. The loadKDString and getDesc methods
 * delegate to the bridge to return text in the current language.
 */
package kd.wtc.wtbs.formplugin.web.calreport;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * @Description 数据分析定义常量
 */
public enum CalReportAnalyseConstants {


    /**
     * 引擎回调
     */
    ENGINE_CALLBACK(
            new MultiLangEnumBridge("引擎回调",
                    "CalReportAnalyseConstants_0", "wtc-wtbs-formplugin")),

    /**
     * 流水线
     */
    TIE_LINE(
            new MultiLangEnumBridge("流水线",
                    "CalReportAnalyseConstants_1", "wtc-wtbs-formplugin")),

    /**
     * 参数初始化
     */
    PARA_INIT(
            new MultiLangEnumBridge("参数初始化",
                    "CalReportAnalyseConstants_2", "wtc-wtbs-formplugin")),

    /**
     * 转储总节点
     */
    DATA_STORE(
            new MultiLangEnumBridge("转储总节点",
                    "CalReportAnalyseConstants_3", "wtc-wtbs-formplugin")),

    /**
     * 子任务
     */
    SUB_TASK(
            new MultiLangEnumBridge("子任务",
                    "CalReportAnalyseConstants_4", "wtc-wtbs-formplugin")),

    /**
     * 任务耗时(毫秒)
     */
    TASK_COST(
            new MultiLangEnumBridge("任务耗时(毫秒)",
                    "CalReportAnalyseConstants_5",
                    "wtc-wtbs-formplugin")),

    /**
     * 辅助
     */
    HELP(
            new MultiLangEnumBridge("辅助",
                    "CalReportAnalyseConstants_6",
                    "wtc-wtbs-formplugin"));;

    /**
     * The bridge that holds this constant's default text and resource key.
     */
    public final MultiLangEnumBridge desc;

    CalReportAnalyseConstants(MultiLangEnumBridge desc) {
        this.desc = desc;
    }

    /**
     * Passes the arguments through to the bridge, which fills them into the localized text.
     */
    public String loadKDString(Object... params) {
        return desc.loadKDString(params);
    }

    public String loadKDString() {
        return desc.loadKDString();
    }

    /**
     * Returns the same text as the no-argument loadKDString.
     */
    public String getDesc() {
        return desc.loadKDString();
    }
}
