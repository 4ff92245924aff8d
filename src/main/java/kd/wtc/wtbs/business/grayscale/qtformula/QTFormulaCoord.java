/*
 * Opens or closes the QT formula switch for the coord scope.
 */
package kd.wtc.wtbs.business.grayscale.qtformula;

/**
 * 公式白名单发布：协作
 */
public class QTFormulaCoord extends QTFormulaPublish {

    public QTFormulaCoord() {
        super("coord");
    }
}
