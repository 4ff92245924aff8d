// Stand-in for the host platform's AttachmentPanel: the attachment panel; its attachments are the stored bos_attachment records of the form's bill, and it keeps the tips it is given.
package kd.bos.form.control;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.entity.Tips;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.form.TipsSupport;
import kd.bos.orm.MemoryStore;

public class AttachmentPanel extends Control implements TipsSupport {

    private final List<UploadListener> uploadListeners = new ArrayList<>();

    @Override
    public void addTips(Tips tips) {
        state().put("tips", tips);
    }

    /** The attachments shown (uid, name, url), a copy. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getAttachmentData() {
        return new ArrayList<>((List<Map<String, Object>>) state().computeIfAbsent("attachments", k ->
            AttachmentServiceHelper.getAttachments(getView().getFormShowParameter().getFormId(), getView().getModel().getDataEntity().getPkValue(), getKey())
                .stream().map(AttachmentPanel::attachment).collect(Collectors.toList())));
    }

    /** A stored attachment as the panel shows it. */
    private static Map<String, Object> attachment(Map<String, Object> stored) {
        Map<String, Object> attachment = new LinkedHashMap<>();
        attachment.put("uid", stored.get("uid"));
        attachment.put("name", stored.get("name"));
        attachment.put("url", stored.get("relativeUrl"));
        return attachment;
    }

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    /** Stand-in runtime: the client uploads files (name, text) to the panel; they wait in the temporary store until saved. */
    @SuppressWarnings("unchecked")
    public void upload(List<Map<String, String>> files) {
        getAttachmentData();
        List<Object> uploaded = new ArrayList<>();
        for (Map<String, String> file : files) {
            String uid = "rc-upload-" + MemoryStore.newId();
            String url = AttachmentServiceHelper.TEMP_PATH + uid + "/" + file.get("name");
            FileServiceFactory.getAttachmentFileService().write(url, file.get("text").getBytes(StandardCharsets.UTF_8));
            Map<String, Object> attachment = new LinkedHashMap<>();
            attachment.put("uid", uid);
            attachment.put("name", file.get("name"));
            attachment.put("url", url);
            ((List<Map<String, Object>>) state().get("attachments")).add(attachment);
            uploaded.add(attachment);
        }
        UploadEvent event = new UploadEvent(this, uploaded.toArray());
        new ArrayList<>(uploadListeners).forEach(listener -> listener.afterUpload(event));
        ((FormView) getView()).runClientCallBacks();
    }

    /** Stand-in runtime: the client removes the attachment of that uid from the panel. */
    public void removeAttachment(String uid) {
        Map<String, Object> attachment = getAttachmentData().stream().filter(data -> uid.equals(data.get("uid"))).findFirst().orElseThrow();
        remove(attachment);
        UploadEvent event = new UploadEvent(this, new Object[] {attachment});
        new ArrayList<>(uploadListeners).forEach(listener -> listener.afterRemove(event));
    }

    /** Takes an attachment off the panel. */
    @SuppressWarnings("unchecked")
    public void remove(Map<String, Object> attachment) {
        getAttachmentData();
        ((List<Map<String, Object>>) state().get("attachments")).remove(attachment);
    }
}
