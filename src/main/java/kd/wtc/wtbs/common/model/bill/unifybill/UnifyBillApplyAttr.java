package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 单据申请属性：考勤档案选择的授权范围
 */
public class UnifyBillApplyAttr {

    private String attFileF7AuthEntity;
    private String attFileF7AuthAppId;
    private String attFileAuthField;
    private String entityNumber;
    private String opKey;
    private UnifyBillEntityCheckContext billEntityCheckContext;
    private List<DynamicObject> billDys;

    public UnifyBillApplyAttr() {
    }

    /**
     * The attribute of a bill entity applied for in an app.
     */
    public UnifyBillApplyAttr(String attFileF7AuthAppId, String attFileF7AuthEntity) {
        this.attFileF7AuthAppId = attFileF7AuthAppId;
        this.attFileF7AuthEntity = attFileF7AuthEntity;
    }

    /**
     * The entity whose permissions decide which attendance files may be chosen.
     */
    public String getAttFileF7AuthEntity() {
        return attFileF7AuthEntity;
    }

    public void setAttFileF7AuthEntity(String attFileF7AuthEntity) {
        this.attFileF7AuthEntity = attFileF7AuthEntity;
    }

    /**
     * The app those permissions belong to.
     */
    public String getAttFileF7AuthAppId() {
        return attFileF7AuthAppId;
    }

    public void setAttFileF7AuthAppId(String attFileF7AuthAppId) {
        this.attFileF7AuthAppId = attFileF7AuthAppId;
    }

    /**
     * The attendance-file field of the bill.
     */
    public String getAttFileAuthField() {
        return attFileAuthField;
    }

    public void setAttFileAuthField(String attFileAuthField) {
        this.attFileAuthField = attFileAuthField;
    }

    /**
     * The entity of the bill being checked.
     */
    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    /**
     * The operation the check is for.
     */
    public void setOpKey(String opKey) {
        this.opKey = opKey;
    }

    /**
     * The bill and entry row being checked.
     */
    public UnifyBillEntityCheckContext getBillEntityCheckContext() {
        return billEntityCheckContext;
    }

    public void setBillEntityCheckContext(UnifyBillEntityCheckContext billEntityCheckContext) {
        this.billEntityCheckContext = billEntityCheckContext;
    }

    /**
     * The bills the check sees.
     */
    public void setBillDys(List<DynamicObject> billDys) {
        this.billDys = billDys;
    }
}
