package kd.wtc.wtbs.business.mobile;

import java.util.Map;

import kd.bos.form.IFormView;

/**
 * 移动端单据按钮显示控制
 */
public final class BillButtonHiddenService {

    private static final BillButtonHiddenService INSTANCE = new BillButtonHiddenService();

    /**
     * 单据按钮
     */
    public enum BillButtonNameEnum {
        SUBMIT, MODIFY, UNSUBMIT, CHANGE, DELETE
    }

    private BillButtonHiddenService() {
    }

    public static BillButtonHiddenService getInstance() {
        return INSTANCE;
    }

    /**
     * Shows each mapped button that fits the bill's status (submit, modify and delete while it is
     * editable, A or G; unsubmit while submitted, B; change once audited, C) and hides the rest;
     * hides them all for a bill viewed from the team.
     */
    public void showButton(boolean fromTeam, IFormView view, Map<BillButtonNameEnum, String> buttonKeyMap) {
        String billStatus = view.getModel().getDataEntity().getString("billstatus");
        boolean editable = "A".equals(billStatus) || "G".equals(billStatus);
        buttonKeyMap.forEach((button, key) -> {
            boolean fits = button == BillButtonNameEnum.UNSUBMIT ? "B".equals(billStatus)
                : button == BillButtonNameEnum.CHANGE ? "C".equals(billStatus) : editable;
            view.setVisible(fits && !fromTeam, key);
        });
    }
}
