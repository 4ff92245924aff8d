// Stand-in for the host platform's EntityMetadataCache: entity types built from forms/<id>.json.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.mvc.FormConfig;

public final class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private EntityMetadataCache() {
    }

    /** The main entity type of that entity (of a form: of the entity it edits); null when no metadata ships for it. */
    public static MainEntityType getDataEntityType(String entityNumber) {
        FormConfig form = FormConfig.get(entityNumber);
        FormConfig config = form == null ? null : FormConfig.get(form.getEntityId());
        if (config == null) {
            return null;
        }
        if (!config.getId().equals(entityNumber)) {
            return getDataEntityType(config.getId());
        }
        // Types are built from the bundled form config files and then cached for the life of the
        // process, while the host platform loads entity metadata from its own metadata service.
        return TYPES.computeIfAbsent(entityNumber, id -> {
            MainEntityType type = new MainEntityType(id);
            type.setDisplayName(new LocaleString(config.getCaption()));
            type.addProperty(new DynamicProperty("id", "long"));
            addFields(type, config.getFields(), 0);
            config.getJSONObject("captions").forEach((key, caption) ->
                ((DynamicProperty) type.getAllFields().get(key)).setDisplayName(new LocaleString(caption.toString())));
            return type;
        });
    }

    private static void addFields(DynamicObjectType type, JSONObject fields, int depth) {
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            String key = field.getKey();
            if (field.getValue() instanceof JSONObject) {
                DynamicObjectType rowType = new DynamicObjectType(key);
                rowType.addProperty(new DynamicProperty("id", "long"));
                rowType.addProperty(new DynamicProperty("seq", "integer"));
                addFields(rowType, (JSONObject) field.getValue(), depth + 1);
                type.addProperty(depth == 0 ? new EntryProp(key, rowType) : new SubEntryProp(key, rowType));
                continue;
            }
            String spec = field.getValue().toString();
            int colon = spec.indexOf(':');
            String kind = colon < 0 ? spec : spec.substring(0, colon);
            if ("basedata".equals(kind)) {
                type.addProperty(new BasedataProp(key, spec.substring(colon + 1)));
            } else if ("combo".equals(kind)) {
                ComboProp combo = new ComboProp(key);
                for (String item : colon < 0 ? new String[0] : spec.substring(colon + 1).split(",")) {
                    String[] valueAndName = item.split("=", 2);
                    combo.getComboItems().add(new ValueMapItem(valueAndName[0],
                        new LocaleString(valueAndName.length > 1 ? valueAndName[1] : valueAndName[0])));
                }
                type.addProperty(combo);
            } else {
                type.addProperty(new DynamicProperty(key, kind));
            }
        }
    }
}
