/*
 * Holds the AI recognition outcome of one attachment as a plain mutable bean with no checks, so
 * every field stays unset until its setter is called.
 */
package kd.wtc.wtbs.common.ai.agent;

import java.util.List;
import java.util.Map;

/**
 * 附件AI识别结果：一个附件一条，msg 中 content 为识别出的内容，errorMsg 为检查出的问题
 */
public class AIFileRecognizeResult {

    private String fileUID;
    private boolean status;
    /**
     * Message lists keyed by kind; null until setMsg is called.
     */
    private Map<String, List<String>> msg;

    public String getFileUID() {
        return fileUID;
    }

    public void setFileUID(String fileUID) {
        this.fileUID = fileUID;
    }

    /**
     * Whether the file could be recognized.
     */
    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public Map<String, List<String>> getMsg() {
        return msg;
    }

    public void setMsg(Map<String, List<String>> msg) {
        this.msg = msg;
    }
}
