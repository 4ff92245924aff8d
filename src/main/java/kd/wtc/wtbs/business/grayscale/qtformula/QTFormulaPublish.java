/*
 * Turns the QT formula grayscale switch on or off for one scope, which each subclass fixes through
 * its constructor. Opening and closing both go through one upsert on wtbs_grayscalepublish keyed
 * by number and scope, so repeated calls rewrite the same record's open flag.
 */
package kd.wtc.wtbs.business.grayscale.qtformula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.grayscale.GrayscalePublish;

/**
 * 公式白名单发布：记录 QT 公式在一个范围内是否打开（wtbs_grayscalepublish：number、scope、open）
 */
public abstract class QTFormulaPublish implements GrayscalePublish {

    /**
     * The grayscale function number of the QT formula.
     */
    public static final String QT_FORMULA = "qtformula";

    private static final HRBaseServiceHelper PUBLISH_SERVICE = new HRBaseServiceHelper("wtbs_grayscalepublish");

    private final String scope;

    protected QTFormulaPublish(String scope) {
        this.scope = scope;
    }

    @Override
    public void onOpen() {
        publish(true);
    }

    @Override
    public void onClose() {
        publish(false);
    }

    /**
     * Looks up the record for this number and scope, and creates one carrying both keys when none
     * exists. It then sets open and saves, so the first call inserts the record and later calls
     * update it.
     */
    private void publish(boolean open) {
        QFilter filter = new QFilter("number", "=", QT_FORMULA).and("scope", "=", scope);
        DynamicObject record = PUBLISH_SERVICE.queryOne("number,scope,open", filter.toArray());
        if (record == null) {
            record = PUBLISH_SERVICE.generateEmptyDynamicObject();
            record.set("number", QT_FORMULA);
            record.set("scope", scope);
        }
        record.set("open", open);
        PUBLISH_SERVICE.save(new DynamicObject[] {record});
    }
}
