// Stand-in for the host platform's Tips: the tip shown beside a control.
package kd.bos.entity;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class Tips implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private LocaleString content;
    private String iconClassName;
    /**
     * Unlike the host class, there are no setters here, so the trigger stays hover, the icon
     * shows, and place stays null.
     */
    private String triggerType = "hover";
    private String place;
    private boolean showIcon = true;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public LocaleString getContent() {
        return content;
    }

    public void setContent(LocaleString content) {
        this.content = content;
    }

    public String getIconClassName() {
        return iconClassName;
    }

    public String getTriggerType() {
        return triggerType;
    }

    public String getPlace() {
        return place;
    }

    public boolean isShowIcon() {
        return showIcon;
    }
}
