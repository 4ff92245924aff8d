/*
 * Names, for each attendance bill type, the four entities it is stored in: the apply bill, its
 * change bill, the self-service apply bill and the self-service change bill. The getters just
 * return the constructor's arguments, so the argument order in each constant decides which getter
 * returns which entity.
 */
package kd.wtc.wtbs.common.enums.bill;

/**
 * 单据类型与其实体：申请单、变更单、自助申请单、自助变更单
 */
public enum BillTypeEntityEnum {

    /** 出差 */
    TP("wtam_busitripbill", "wtam_busitripchange", "wtam_busitripself", "wtam_busitripselfchange"),
    /** 休假 */
    VA("wtabm_vaapply", "wtabm_vaupdate", "wtabm_vaapplyself", "wtabm_vaupdateself"),
    /** 加班 */
    OT("wtom_overtimeapplybill", "wtom_otbillchange", "wtom_otapplyself", "wtom_otselfbillchange"),
    /** 补签 */
    SUPSIGN("wtpm_supsignpc", "wtpm_supsignpcchange", "wtpm_supsignself", "wtpm_supsignselfchange"),
    /** 换班 */
    SWSHIFT("wts_swshiftbill", "wts_swshiftchange", "wts_swshiftselfbill", "wts_swshiftselfchange");

    private final String entityId;
    private final String changeEntityId;
    private final String selfEntityId;
    private final String selfChangeEntityId;

    /**
     * Arguments run apply, change, self-service, self-service change; swapping two would send
     * callers to the wrong entity without any error.
     */
    BillTypeEntityEnum(String entityId, String changeEntityId, String selfEntityId, String selfChangeEntityId) {
        this.entityId = entityId;
        this.changeEntityId = changeEntityId;
        this.selfEntityId = selfEntityId;
        this.selfChangeEntityId = selfChangeEntityId;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getChangeEntityId() {
        return changeEntityId;
    }

    public String getSelfEntityId() {
        return selfEntityId;
    }

    public String getSelfChangeEntityId() {
        return selfChangeEntityId;
    }
}
