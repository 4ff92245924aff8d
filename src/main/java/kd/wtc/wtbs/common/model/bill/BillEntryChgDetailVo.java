package kd.wtc.wtbs.common.model.bill;

/**
 * 分录变化详情：一个变更的字段及其变更前后的值
 */
public class BillEntryChgDetailVo {

    private final String changedFieldName;
    private final String changedFieldBeforeValue;
    private final String changedFieldAfterValue;

    public BillEntryChgDetailVo(String changedFieldName, String changedFieldBeforeValue, String changedFieldAfterValue) {
        this.changedFieldName = changedFieldName;
        this.changedFieldBeforeValue = changedFieldBeforeValue;
        this.changedFieldAfterValue = changedFieldAfterValue;
    }

    public String getChangedFieldName() {
        return changedFieldName;
    }

    /**
     * The value in the bill the change bill was made from.
     */
    public String getChangedFieldBeforeValue() {
        return changedFieldBeforeValue;
    }

    /**
     * The value in the change bill.
     */
    public String getChangedFieldAfterValue() {
        return changedFieldAfterValue;
    }
}
