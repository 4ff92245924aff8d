/*
 * Maps a summary field to its key; the name field is the only one.
 */
package kd.wtc.wtbs.common.enums;

/**
 * 摘要字段
 */
public enum ShiftEnum {

    /** 名称 */
    NAME("name");

    private final String value;

    ShiftEnum(String value) {
        this.value = value;
    }

    /**
     * The field key.
     */
    public String getValue() {
        return value;
    }
}
