/*
 * Opens or closes the QT formula switch for the accountscheme scope.
 */
package kd.wtc.wtbs.business.grayscale.qtformula;

/**
 * 公式白名单发布：核算方案
 */
public class QTFormulaAccountScheme extends QTFormulaPublish {

    public QTFormulaAccountScheme() {
        super("accountscheme");
    }
}
