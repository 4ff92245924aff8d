/*
 * Immutable wrapper around one AttFileAuthBase, which carries the file's boid and its
 * organisation.
 */
package kd.wtc.wtbs.common.model.attfileauth;

/**
 * 考勤档案信息
 */
public class AttFileInfo {

    private final AttFileAuthBase attFile;

    public AttFileInfo(AttFileAuthBase attFile) {
        this.attFile = attFile;
    }

    public AttFileAuthBase getAttFile() {
        return attFile;
    }
}
