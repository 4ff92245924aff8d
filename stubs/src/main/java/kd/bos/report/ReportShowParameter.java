// Stand-in for the host platform's ReportShowParameter: opens a report form.
package kd.bos.report;

import kd.bos.form.FormShowParameter;

public class ReportShowParameter extends FormShowParameter {

    private static final long serialVersionUID = 1L;
}
