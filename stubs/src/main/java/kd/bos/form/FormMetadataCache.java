// Stand-in for the host platform's FormMetadataCache: a form's app and list toolbar, read from its metadata ("app", "listToolbar").
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.mvc.FormConfig;

public final class FormMetadataCache {

    private FormMetadataCache() {
    }

    /** The app a form belongs to (its metadata's "app"); null when not given. */
    public static String getFormAppId(String formId) {
        FormConfig config = FormConfig.get(formId);
        return config == null ? null : config.getString("app");
    }

    /** The list toolbar of a bill form: "items", a list of maps with each item's "id". */
    public static Map<String, Object> getListToolBar(String billFormId) {
        FormConfig config = FormConfig.get(billFormId);
        List<String> ids = config == null ? List.of() : config.getList("listToolbar");
        Map<String, Object> toolbar = new LinkedHashMap<>();
        toolbar.put("items", ids.stream().map(id -> Map.<String, Object>of("id", id)).collect(Collectors.toList()));
        return toolbar;
    }
}
