// Stand-in for the host platform's FormAp: the root layout of a form.
package kd.bos.metadata.form;

public class FormAp extends ControlAp<Object> {
}
