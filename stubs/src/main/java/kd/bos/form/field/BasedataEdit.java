// Stand-in for the host platform's BasedataEdit: the control of a basedata (reference) field.
package kd.bos.form.field;

public class BasedataEdit extends FieldEdit {
}
