// Stand-in for the host platform's MetadataDao: reads form layouts built from forms/<id>.json.
package kd.bos.metadata.dao;

import kd.bos.metadata.form.FormMetadata;
import kd.bos.mvc.FormConfig;

public final class MetadataDao {

    private MetadataDao() {
    }

    /** The metadata id of a form number (the number itself here); null when no metadata ships. */
    public static String getIdByNumber(String number, MetaCategory category) {
        return FormConfig.get(number) == null ? null : number;
    }

    /** The runtime layout of a form; null for an unknown id. */
    public static FormMetadata readRuntimeMeta(String id, MetaCategory category) {
        FormConfig config = FormConfig.get(id);
        return config == null ? null : FormMetadata.of(config);
    }
}
