package kd.wtc.wtbs.business.archctrl.split;

import kd.bos.bill.BillOperationStatus;

/**
 * 休假、出差单据归档控制
 */
public final class VaTpArchiveControlCommonService {

    private static final VaTpArchiveControlCommonService INSTANCE = new VaTpArchiveControlCommonService();

    private VaTpArchiveControlCommonService() {
    }

    public static VaTpArchiveControlCommonService getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the entry data of a bill is split for editing: the bill is still editable (status A
     * or G) and its page is not read-only.
     */
    public boolean needSplitEntryData(String billStatus, BillOperationStatus pageStatus) {
        return ("A".equals(billStatus) || "G".equals(billStatus)) && pageStatus != BillOperationStatus.VIEW;
    }
}
