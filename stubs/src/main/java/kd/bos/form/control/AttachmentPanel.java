// Stand-in for the host platform's AttachmentPanel: the attachment panel; its attachments are the stored bos_attachment records of the form's bill, and it keeps the tips it is given.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.Tips;
import kd.bos.form.TipsSupport;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class AttachmentPanel extends Control implements TipsSupport {

    @Override
    public void addTips(Tips tips) {
        state().put("tips", tips);
    }

    /** The attachments shown (uid, name, url), a copy. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getAttachmentData() {
        return new ArrayList<>((List<Map<String, Object>>) state().computeIfAbsent("attachments", k ->
            MemoryStore.query("bos_attachment", new QFilter("fbilltype", "=", getView().getFormShowParameter().getFormId())
                .and("finterid", "=", getView().getModel().getDataEntity().getPkValue()).and("fattachmentpanel", "=", getKey()))
                .stream().map(AttachmentPanel::attachment).collect(Collectors.toList())));
    }

    private static Map<String, Object> attachment(DynamicObject record) {
        Map<String, Object> attachment = new LinkedHashMap<>();
        attachment.put("uid", record.get("fnumber"));
        attachment.put("name", record.get("fattachmentname"));
        attachment.put("url", record.get("ffileid"));
        return attachment;
    }

    /** Takes an attachment off the panel. */
    @SuppressWarnings("unchecked")
    public void remove(Map<String, Object> attachment) {
        getAttachmentData();
        ((List<Map<String, Object>>) state().get("attachments")).remove(attachment);
    }
}
