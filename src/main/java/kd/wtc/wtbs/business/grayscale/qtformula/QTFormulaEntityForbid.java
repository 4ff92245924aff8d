/*
 * Opens or closes the QT formula switch for the entityforbid scope.
 */
package kd.wtc.wtbs.business.grayscale.qtformula;

/**
 * 公式白名单发布：实体禁用
 */
public class QTFormulaEntityForbid extends QTFormulaPublish {

    public QTFormulaEntityForbid() {
        super("entityforbid");
    }
}
