// Stand-in for the host platform's BeforeWriteDataEventArgs: the template rows an export is about to write (column index to cell: key, val), with the export's custom parameters.
package kd.hr.expt.common.plugin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BeforeWriteDataEventArgs {

    private final List<Map<Integer, Map<String, Object>>> tplDataRows;
    private final ConcurrentHashMap<String, Object> customParams;

    public BeforeWriteDataEventArgs(List<Map<Integer, Map<String, Object>>> tplDataRows, ConcurrentHashMap<String, Object> customParams) {
        this.tplDataRows = tplDataRows;
        this.customParams = customParams;
    }

    public List<Map<Integer, Map<String, Object>>> getTplDataRows() {
        return tplDataRows;
    }

    public ConcurrentHashMap<String, Object> getCustomParams() {
        return customParams;
    }
}
