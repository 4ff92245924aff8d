// Stand-in for the host platform's OrgEdit: the control of an organisation field.
package kd.bos.form.field;

public class OrgEdit extends BasedataEdit {
}
