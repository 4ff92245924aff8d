/*
 * Intercepts delete on the grayscale list. Before the platform deletes, it loads the number of
 * each selected row from the list's bill entity. If any row's number is "qtformula", it takes four
 * formula GrayscalePublish beans from the application context and calls onClose on each. The bill
 * form id of the list decides which entity is queried. Other operations, and deletes without such
 * a row, pass through unchanged.
 */
package kd.wtc.wtbs.formplugin.grayscale;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.grayscale.qtformula.QTFormulaAccountScheme;
import kd.wtc.wtbs.business.grayscale.qtformula.QTFormulaAttFile;
import kd.wtc.wtbs.business.grayscale.qtformula.QTFormulaCoord;
import kd.wtc.wtbs.business.grayscale.qtformula.QTFormulaEntityForbid;
import kd.wtc.wtbs.common.grayscale.GrayscalePublish;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * description: 灰度发布列表插件
 *
 */
public final class ArayScaleList extends HRDataBaseList {

    /**
     * 列表插件 - 操作前事件
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The base list handling runs first, so anything it does on this event happens before the
        // grayscale check.
        super.beforeDoOperation(args);
        // 获取操作
        FormOperate operate = (FormOperate) args.getSource();
        // 获取操作Key
        String operateKey = operate.getOperateKey();
        // Only the delete key is handled; every other operation falls through with no extra work.
        if (HRStringUtils.equals(operateKey, "delete")) {
            // 获取所有选中行id
            ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
            // With nothing selected there is no number to check, so the method stops before any
            // query.
            ListSelectedRowCollection selectedRows = this.getSelectedRows();
            if (CollectionUtils.isEmpty(selectedRows) || selectedRows.size() == 0) {
                return;
            }
            // 获取数据模型标识
            String billFormId = listShowParameter.getBillFormId();
            // 根据数据模型标识创建服务助手
            HRBaseServiceHelper helper = new HRBaseServiceHelper(billFormId);
            // Only the number field of the selected rows is fetched, by primary key. For example,
            // two selected ids give one "in" filter and at most two returned objects.
            QFilter idFilter = new QFilter("id", "in", selectedRows.getPrimaryKeyValues());
            DynamicObject[] dynamicObjects = helper.queryOriginalArray("number", new QFilter[]{idFilter});


            // An empty result ends the check without touching the beans.
            if (dynamicObjects == null || dynamicObjects.length == 0) {
                return;
            }
            String number;
            for (DynamicObject dynamicObject : dynamicObjects) {
                number = dynamicObject.getString("number");
                // The match against "qtformula" is exact.
                if (WTCStringUtils.equals("qtformula", number)) {
                    // The beans are gathered in a fixed order and closed in that order. If one
                    // onClose throws, the later ones are not reached and the exception leaves
                    // beforeDoOperation.
                    List<GrayscalePublish> formulaList = Lists.newArrayListWithExpectedSize(16);
                    // 公式白名单发布
                    formulaList.add(WTCAppContextHelper.getBean(QTFormulaAccountScheme.class));
                    formulaList.add(WTCAppContextHelper.getBean(QTFormulaEntityForbid.class));
                    formulaList.add(WTCAppContextHelper.getBean(QTFormulaAttFile.class));
                    formulaList.add(WTCAppContextHelper.getBean(QTFormulaCoord.class));
                    formulaList.forEach(GrayscalePublish::onClose);
                    // Returning on the first match means that several "qtformula" rows still close
                    // each bean only once.
                    return;
                }
            }
        }
    }
}
