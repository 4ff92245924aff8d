/*
 * After data binding, reads the bill system parameters for attachment size, count and allowed
 * formats and applies them as limits on the attachment panel control. When the view has no prompt
 * for that panel yet, it also builds tip texts from the wtbs_attachmentprompt page and fills their
 * placeholders with the same three values. The limits are applied on every bind; only the tip step
 * is skipped once a panel prompt exists.
 */
package kd.wtc.wtbs.formplugin.web;

import com.alibaba.fastjson.JSON;

import java.text.MessageFormat;
import java.util.EventObject;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.third.collect.ImmutableMap;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;

/**
 * 附件限制插件
 */
public final class AttachmentLimitPlugin extends AbstractFormPlugin {

    private static final Log LOG = LogFactory.getLog(AttachmentLimitPlugin.class);
    /**
     * 附件面板
     */
    private static final String ATTACHMENT_PANEL = "attachmentpanel";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        BillSystemParam billSystemParam = SystemParamQueryUtil.getBillSystemParam();
        Integer maxCapacity = billSystemParam.getMaxcapacity();
        String attachmentFormat = billSystemParam.getAttachmentFormat();
        int maxUploadNums = billSystemParam.getMaxuploadnums();
        // The three keys are the panel's metadata properties for maximum size, maximum count and
        // allowed extensions, and the values go in exactly as read from the system parameter.
        Map<String, Object> ctrl = Maps.newHashMapWithExpectedSize(3);
        ctrl.put("maxatmsize", maxCapacity);
        ctrl.put("maxatmcount", maxUploadNums);
        ctrl.put("ext", attachmentFormat);
        this.getView().updateControlMetadata(ATTACHMENT_PANEL, ctrl);

        IFormView view = this.getView();
        if (LOG.isDebugEnabled()) {
            LOG.debug("AttachmentLimitPlugin_PromptMap:{}", SerializationUtils.toJsonString(WTCFormUtils.getPromptMap(view)));
        }
        // Guarded so that an existing prompt for the panel is neither rebuilt nor overwritten.
        if (WTCFormUtils.getPromptMap(view).get(ATTACHMENT_PANEL) == null) {
            String sourcePage = "wtbs_attachmentprompt";
            String sourceKey = ATTACHMENT_PANEL + "ap";
            Map<String, Set<String>> controlMap = WTCFormUtils.createControlMap(sourcePage);
            if (LOG.isDebugEnabled()) {
                LOG.debug("AttachmentLimitPlugin_afterBindData  controlMap： {}", JSON.toJSONString(controlMap));
            }
            DynamicObject dataEntity = new DynamicObject(EntityMetadataCache.getDataEntityType(sourcePage));
            Map<String, DynamicObject> dataMap = ImmutableMap.of(sourcePage, dataEntity);
            // All four control keys map to the same source key, attachmentpanelap, so each of them
            // receives the one prompt defined on the source page.
            Map<String, Map<String, String>> keyMap = ImmutableMap.of(sourcePage,
                ImmutableMap.of("attachflex", sourceKey, "attflex", sourceKey, ATTACHMENT_PANEL, sourceKey, "attchmentcontentpanel", sourceKey));
            Map<String, String> promptMap = WTCFormUtils.getPromptMap(view, controlMap, dataMap, keyMap, null, Boolean.TRUE);
            // Collectors.toMap throws on null values, so keys without a prompt are filtered out
            // first. The keys come from a key set, so the merge function never runs.
            Map<String, String> tipMap = keyMap.get(sourcePage).keySet().stream().filter(key -> promptMap.get(key) != null).collect(Collectors.toMap(key -> key, promptMap::get, (v1, v2) -> v1));
            // Placeholders {0}, {1} and {2} take capacity, count and format. A pattern "max {0}M,
            // {1} files, {2}" with 10, 5 and "pdf,jpg" becomes "max 10M, 5 files, pdf,jpg", and
            // numbers use locale grouping, so 1000 prints as 1,000.
            tipMap.forEach((k, v) -> tipMap.put(k, MessageFormat.format(v, maxCapacity, maxUploadNums, attachmentFormat)));
            if (LOG.isDebugEnabled()) {
                LOG.debug("AttachmentLimitPlugin_afterBindData  promptMap2： {}", JSON.toJSONString(tipMap));
            }
            WTCFormUtils.setTips(view, tipMap);
        }
    }

}
