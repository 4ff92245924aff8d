// Stand-in for the host platform's AttachmentPanel: the attachment panel; its attachments are the stored bos_attachment records of the bill, and it keeps the tips it is given.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.entity.Tips;
import kd.bos.form.TipsSupport;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class AttachmentPanel extends Control implements TipsSupport {

    @Override
    public void addTips(Tips tips) {
        state().put("tips", tips);
    }

    /** The attachments shown (uid, name, ...), a copy. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getAttachmentData() {
        return new ArrayList<>((List<Map<String, Object>>) state().computeIfAbsent("attachments", k ->
            MemoryStore.query("bos_attachment", new QFilter("entity", "=", getView().getEntityId())
                .and("pkid", "=", getView().getModel().getDataEntity().getPkValue()).and("panel", "=", getKey()))
                .stream().map(record -> record.getValueMap()).collect(Collectors.toList())));
    }

    /** Takes an attachment off the panel. */
    @SuppressWarnings("unchecked")
    public void remove(Map<String, Object> attachment) {
        getAttachmentData();
        ((List<Map<String, Object>>) state().get("attachments")).remove(attachment);
    }
}
