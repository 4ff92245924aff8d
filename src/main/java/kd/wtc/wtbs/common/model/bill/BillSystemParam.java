/*
 * Mutable holder for the bill attachment limits. maxcapacity is an Integer, so it can stay null
 * when no size limit is stored. maxuploadnums is a primitive int, so it reads 0 when unset.
 */
package kd.wtc.wtbs.common.model.bill;

/**
 * 单据系统参数：附件大小上限（M）、附件数量上限与允许的附件格式。
 */
public class BillSystemParam {

    private Integer maxcapacity;
    private int maxuploadnums;
    private String attachmentFormat;

    public Integer getMaxcapacity() {
        return maxcapacity;
    }

    public void setMaxcapacity(Integer maxcapacity) {
        this.maxcapacity = maxcapacity;
    }

    public int getMaxuploadnums() {
        return maxuploadnums;
    }

    public void setMaxuploadnums(int maxuploadnums) {
        this.maxuploadnums = maxuploadnums;
    }

    public String getAttachmentFormat() {
        return attachmentFormat;
    }

    public void setAttachmentFormat(String attachmentFormat) {
        this.attachmentFormat = attachmentFormat;
    }
}
