/*
 * Immutable context for checking one entry row of a bill. It holds the bill, the key of its entry
 * collection and the row's position in that collection.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 单据分录校验上下文：单据、被校验的分录行及其在分录中的位置
 */
public class UnifyBillEntityCheckContext {

    private final DynamicObject billDy;
    private final int entryIndex;
    /**
     * Together with entryIndex, locates the row inside billDy. For example, index 0 under this key
     * is the entry's first row.
     */
    private final String entryKey;

    public UnifyBillEntityCheckContext(DynamicObject billDy, DynamicObject entryDy, int entryIndex, String entryKey) {
        this.billDy = billDy;
        this.entryIndex = entryIndex;
        this.entryKey = entryKey;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    /**
     * The zero-based row of the entry row in the bill's entry.
     */
    public int getEntryIndex() {
        return entryIndex;
    }

    public String getEntryKey() {
        return entryKey;
    }
}
