/*
 * Opens or closes the QT formula switch for the attfile scope.
 */
package kd.wtc.wtbs.business.grayscale.qtformula;

/**
 * 公式白名单发布：考勤档案
 */
public class QTFormulaAttFile extends QTFormulaPublish {

    public QTFormulaAttFile() {
        super("attfile");
    }
}
