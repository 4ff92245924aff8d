// Stand-in for the host platform's AttachmentServiceHelper: a bill's attachments are bos_attachment records with their files in the attachment file store.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public final class AttachmentServiceHelper {

    /** Where uploads wait until they are saved with their bill. */
    public static final String TEMP_PATH = "tempfile/";

    private static final String ENTITY = "bos_attachment";

    private AttachmentServiceHelper() {
    }

    /** The bill's attachments of the panel (uid, name, relativeUrl), in upload order. */
    public static List<Map<String, Object>> getAttachments(String formId, Object pk, String attachKey) {
        return MemoryStore.query(ENTITY, ofBill(formId, pk).and("fattachmentpanel", "=", attachKey)).stream().map(record -> {
            Map<String, Object> attachment = new LinkedHashMap<>();
            attachment.put("uid", record.getString("fnumber"));
            attachment.put("name", record.getString("fattachmentname"));
            attachment.put("relativeUrl", record.getString("ffileid"));
            return attachment;
        }).collect(Collectors.toList());
    }

    /** Removes the bill's attachment and its file. */
    public static void remove(String formId, Object pk, Object uid) {
        for (DynamicObject record : MemoryStore.query(ENTITY, ofBill(formId, pk).and("fnumber", "=", uid))) {
            MemoryStore.delete(ENTITY, record.getPkValue());
            FileServiceFactory.getAttachmentFileService().remove(record.getString("ffileid"));
        }
    }

    /** Saves the panels' uploads that still wait (panel key to attachments) with the bill; the records saved. */
    @SuppressWarnings("unchecked")
    public static DynamicObjectCollection saveTempAttachments(String formId, Object pk, String appId, Map<String, Object> attachments) {
        FileService files = FileServiceFactory.getAttachmentFileService();
        DynamicObjectCollection saved = new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(ENTITY));
        attachments.forEach((panelKey, panelAttachments) -> {
            for (Map<String, Object> attachment : (List<Map<String, Object>>) panelAttachments) {
                String url = String.valueOf(attachment.get("url"));
                byte[] content = url.startsWith(TEMP_PATH) ? files.remove(url) : null;
                if (content == null) {
                    continue;
                }
                String path = formId + "/" + pk + "/" + attachment.get("uid") + "/" + attachment.get("name");
                files.write(path, content);
                DynamicObject record = saved.addNew();
                record.set("fbilltype", formId);
                record.set("finterid", String.valueOf(pk));
                record.set("fattachmentpanel", panelKey);
                record.set("fnumber", attachment.get("uid"));
                record.set("fattachmentname", attachment.get("name"));
                record.set("ffileid", path);
                MemoryStore.save(ENTITY, record);
            }
        });
        return saved;
    }

    private static QFilter ofBill(String formId, Object pk) {
        return new QFilter("fbilltype", "=", formId).and("finterid", "=", pk);
    }
}
