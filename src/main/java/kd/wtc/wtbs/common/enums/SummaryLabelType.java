/*
 * Pairs each summary label type with two flags telling whether status labels and enable labels are
 * shown; NONE, used for a new record's summary, hides both.
 */
package kd.wtc.wtbs.common.enums;

/**
 * 摘要标签类型：摘要中显示哪些标签组
 */
public enum SummaryLabelType {

    /** 审核状态与使用状态 */
    STATUS_ENABLE(true, true),
    /** 仅审核状态 */
    STATUS(true, false),
    /** 仅使用状态 */
    ENABLE(false, true),
    /** 不显示 */
    NONE(false, false);

    private final boolean showStatusLabel;
    private final boolean showEnableLabel;

    SummaryLabelType(boolean showStatusLabel, boolean showEnableLabel) {
        this.showStatusLabel = showStatusLabel;
        this.showEnableLabel = showEnableLabel;
    }

    public boolean isShowStatusLabel() {
        return showStatusLabel;
    }

    public boolean isShowEnableLabel() {
        return showEnableLabel;
    }
}
