package kd.wtc.wtbs.business.rulecontrol.entity;

import java.util.Map;

/**
 * 条件控件使用场景配置：一个自定义条件控件替换一个原始条件控件
 */
public class RuleControlCfgInfo {

    private final Map<String, Object> row;

    /**
     * A configuration record (wtbs_rulecontrolcfg) as its field values.
     */
    public RuleControlCfgInfo(Map<String, Object> row) {
        this.row = row;
    }

    public long getId() {
        return ((Number) row.get("id")).longValue();
    }

    public String getWtcControlNumber() {
        return (String) row.get("wtccontrol");
    }

    public String getHrControlNumber() {
        return (String) row.get("hrcontrol");
    }

    public boolean isEnable() {
        return Boolean.TRUE.equals(row.get("enable"));
    }

    /**
     * The retrieval rule the configuration applies to; empty for any rule.
     */
    public String getRuleId() {
        return (String) row.get("ruleid");
    }

    public long getSceneId() {
        return row.get("sceneid") == null ? 0L : ((Number) row.get("sceneid")).longValue();
    }

    public int getDefaultRows() {
        return row.get("defaultrows") == null ? 0 : ((Number) row.get("defaultrows")).intValue();
    }

    public boolean isOnlyOneShowDelete() {
        return Boolean.TRUE.equals(row.get("onlyoneshowdelete"));
    }

    public boolean isShowValueTypeColumn() {
        return Boolean.TRUE.equals(row.get("showvaluetype"));
    }

    /**
     * The control's own comparison operators, as JSON (value type to operators); empty for the
     * default set.
     */
    public String getOperators() {
        return (String) row.get("operators");
    }

    /**
     * The control's own logic types, comma separated.
     */
    public String getAssignLogicTypes() {
        return (String) row.get("assignlogictypes");
    }
}
