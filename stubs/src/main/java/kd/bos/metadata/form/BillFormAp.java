// Stand-in for the host platform's BillFormAp: the root layout of a bill form, with its list layout.
package kd.bos.metadata.form;

public class BillFormAp extends FormAp {

    private FormMetadata listMeta;

    public FormMetadata getListMeta() {
        return listMeta;
    }

    public void setListMeta(FormMetadata listMeta) {
        this.listMeta = listMeta;
    }
}
