// Stand-in runtime: the metadata of one form or entity, read from forms/<id>.json on the classpath.
package kd.bos.mvc;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public final class FormConfig {

    private static final Map<String, Optional<FormConfig>> CACHE = new ConcurrentHashMap<>();

    private final JSONObject json;

    private FormConfig(JSONObject json) {
        this.json = json;
    }

    /** The metadata of that form or entity, or null when none ships. */
    public static FormConfig get(String id) {
        if (id == null) {
            return null;
        }
        return CACHE.computeIfAbsent(id, key -> {
            try (InputStream in = FormConfig.class.getClassLoader().getResourceAsStream("forms/" + key + ".json")) {
                return in == null ? Optional.empty()
                    : Optional.of(new FormConfig(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField)));
            } catch (IOException e) {
                throw new IllegalStateException("cannot read the metadata of " + key, e);
            }
        }).orElse(null);
    }

    public String getId() {
        return json.getString("id");
    }

    /** The entity the form edits: the metadata's "entity", else the form itself. */
    public String getEntityId() {
        return json.containsKey("entity") ? json.getString("entity") : getId();
    }

    /** bill, base, dynamic, mobile or report. */
    public String getKind() {
        return json.getString("kind");
    }

    public String getCaption() {
        return json.getString("caption");
    }

    public List<String> getPlugins() {
        return getList("plugins");
    }

    public List<String> getListPlugins() {
        return getList("listPlugins");
    }

    /** A text item of the metadata; null when absent. */
    public String getString(String key) {
        return json.getString(key);
    }

    /** Field key to type ("text", "date", "basedata:bos_org", "combo:A=...", or a nested object for an entry). */
    public JSONObject getFields() {
        return getJSONObject("fields");
    }

    /** A nested object of the metadata ("tips", "listTips", ...); empty when absent. */
    public JSONObject getJSONObject(String key) {
        JSONObject value = json.getJSONObject(key);
        return value == null ? new JSONObject() : value;
    }

    /** Control key to the stand-in control class's simple name. */
    public JSONObject getControls() {
        return getJSONObject("controls");
    }

    /** A list of texts of the metadata; empty when absent. */
    public List<String> getList(String key) {
        return json.containsKey(key) ? json.getJSONArray(key).toJavaList(String.class) : Collections.emptyList();
    }
}
