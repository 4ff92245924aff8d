// Stand-in for the host platform's FieldTip: a tip shown under a field; a successful one clears it.
package kd.bos.form;

import kd.bos.form.fieldtip.DeleteRule;

public class FieldTip {

    /** How serious the tip is. */
    public enum FieldTipsLevel {
        Info, Warning, Error
    }

    /** What the tip is about. */
    public enum FieldTipsTypes {
        notNull, others
    }

    private String fieldKey;
    private FieldTipsLevel level;
    private String tip;
    private FieldTipsTypes tipsType;
    private DeleteRule deleteRule;
    private boolean success;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public void setLevel(FieldTipsLevel level) {
        this.level = level;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setTipsType(FieldTipsTypes tipsType) {
        this.tipsType = tipsType;
    }

    public void setDeleteRule(DeleteRule deleteRule) {
        this.deleteRule = deleteRule;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
