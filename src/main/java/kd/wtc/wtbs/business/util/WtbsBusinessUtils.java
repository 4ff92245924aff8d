package kd.wtc.wtbs.business.util;

import java.util.function.Supplier;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * 考勤基础业务工具
 */
public final class WtbsBusinessUtils {

    private WtbsBusinessUtils() {
    }

    /**
     * The display name of the form's main entity.
     */
    public static String getMainEntityDisplayName(String formId) {
        return EntityMetadataCache.getDataEntityType(formId).getDisplayName().getLocaleValue();
    }

    /**
     * The caption of a bill form in a status: "新增" with the entity's name for a new bill,
     * "查看" or "修改" with the entity's and the record's name otherwise.
     */
    public static String getFormCaption(String billFormId, OperationStatus status, Supplier<String> nameSupplier) {
        String entityName = getMainEntityDisplayName(billFormId);
        if (status == OperationStatus.ADDNEW) {
            return ResManager.loadKDString("新增{0}", "WtbsBusinessUtils_0", "wtc-wtbs-business", entityName);
        }
        return status == OperationStatus.VIEW
            ? ResManager.loadKDString("查看{0} - {1}", "WtbsBusinessUtils_1", "wtc-wtbs-business", entityName, nameSupplier.get())
            : ResManager.loadKDString("修改{0} - {1}", "WtbsBusinessUtils_2", "wtc-wtbs-business", entityName, nameSupplier.get());
    }

    /**
     * Opens the form from the target view, in the app.
     */
    public static void openTargetFormView(IFormView targetView, FormShowParameter parameter, String appId) {
        parameter.setAppId(appId);
        targetView.showForm(parameter);
    }
}
