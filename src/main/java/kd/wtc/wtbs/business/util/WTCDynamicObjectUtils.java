package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;

/**
 * 数据对象工具
 */
public final class WTCDynamicObjectUtils {

    private WTCDynamicObjectUtils() {
    }

    /**
     * The entity the view's form edits.
     */
    public static String getEntityId(IFormView view) {
        return view.getEntityId();
    }

    /**
     * The id a basedata field refers to: a record's id, an id itself; 0 when empty.
     */
    public static long getBaseDataId(DynamicObject data, String field) {
        return data.getLong(field);
    }

    /**
     * The entity a show parameter opens: the bill form of a list, else the form.
     */
    public static String getEntityId(FormShowParameter parameter) {
        return parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId() : parameter.getFormId();
    }
}
