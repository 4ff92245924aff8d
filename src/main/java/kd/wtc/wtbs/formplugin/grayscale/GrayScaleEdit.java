/*
 * Form plugin for a single grayscale record. When the function combo changes, it copies the chosen
 * value into number and that value's combo item into name. Before a delete or save of a record
 * whose number is "qtformula", it switches four formula GrayscalePublish beans. A save with
 * blackswitch checked calls onOpen on each bean; a delete, or a save with blackswitch unchecked,
 * calls onClose. Because propertyChanged writes number from the combo, the combo choice is what
 * later decides whether beforeDoOperation acts.
 */
package kd.wtc.wtbs.formplugin.grayscale;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.grayscale.qtformula.QTFormulaAccountScheme;
import kd.wtc.wtbs.business.grayscale.qtformula.QTFormulaAttFile;
import kd.wtc.wtbs.business.grayscale.qtformula.QTFormulaCoord;
import kd.wtc.wtbs.business.grayscale.qtformula.QTFormulaEntityForbid;
import kd.wtc.wtbs.common.grayscale.GrayscalePublish;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * description: 灰度发布详情表单插件
 *
 */
public final class GrayScaleEdit extends HRDataBaseEdit {
    /**
     * Field key of the boolean that chooses between onOpen and onClose on save.
     */
    private static final String BLACKSWITCH = "blackswitch";

    /**
     * 功能下拉值改变时同步编码和名称
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Every property change arrives here, but only combofun is acted on.
        String fieldKey = args.getProperty().getName();
        if (WTCStringUtils.equals(fieldKey, "combofun")) {
            String combofunName = (String) this.getModel().getValue(fieldKey);
            ComboProp comboProp = (ComboProp) this.getModel().getProperty(fieldKey);
            // number stores the combo's raw value, which is later compared with "qtformula" on
            // save or delete.
            getModel().setValue("number", combofunName);
            // name receives whatever getItemByName returns for that value.
            getModel().setValue("name", comboProp.getItemByName(combofunName));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Number and switch are read from the model's current data entity, so they reflect the
        // form as it is when the operation starts.
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        // 获取编码
        String number = dynamicObject.getString("number");
        // 获取是否黑名单关闭
        boolean isBlackSwitch = dynamicObject.getBoolean(BLACKSWITCH);
        FormOperate operate = (FormOperate) args.getSource();
        // 获取操作Key
        String operateKey = operate.getOperateKey();
        // Both conditions must hold. Saving or deleting a record with any other number does
        // nothing here.
        if ((WTCStringUtils.equals(operateKey, "delete")
                || WTCStringUtils.equals(operateKey, "save"))&& WTCStringUtils.equals("qtformula", number)) {
            List<GrayscalePublish> formulaList = Lists.newArrayListWithExpectedSize(16);
            // 公式白名单发布
            formulaList.add(WTCAppContextHelper.getBean(QTFormulaAccountScheme.class));
            formulaList.add(WTCAppContextHelper.getBean(QTFormulaEntityForbid.class));
            formulaList.add(WTCAppContextHelper.getBean(QTFormulaAttFile.class));
            formulaList.add(WTCAppContextHelper.getBean(QTFormulaCoord.class));
            // Save with the switch on calls onOpen. Save with it off calls onClose. Delete always
            // calls onClose, whatever the switch says.
            if (isBlackSwitch && WTCStringUtils.equals(operateKey, "save")) {
                formulaList.forEach(GrayscalePublish::onOpen);
            } else {
                formulaList.forEach(GrayscalePublish::onClose);
            }
        }
    }
}
