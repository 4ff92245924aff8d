// Stand-in runtime: the page cache of one view, shared with its plug-ins; thread-safe and takes null.
package kd.bos.mvc;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IPageCache;

public class PageCache implements IPageCache {

    private final Map<String, String> values = Collections.synchronizedMap(new HashMap<>());

    /** What the page has cached, for the snapshot. */
    Map<String, String> getValues() {
        return values;
    }

    @Override
    public String get(String key) {
        return values.get(key);
    }

    @Override
    public void put(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }
}
