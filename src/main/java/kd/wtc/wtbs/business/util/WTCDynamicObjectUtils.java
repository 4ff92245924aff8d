package kd.wtc.wtbs.business.util;

import kd.bos.form.IFormView;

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
}
