/*
 * Drives AI recognition of attachments on the wtabm_vaapplyself bill and shows the results in
 * per-file panels. An upload, or closing the form, starts a background task on a shared pool. The
 * task saves the attachments, sends the ones not yet recognized to AIFileRecoginizeService, writes
 * the results to the bill in the database, and leaves them in the page cache. The progress bar's
 * onProgress polls that cache on the UI side, copies the results into the model's aifileentity
 * rows and redraws the panels. Page-cache flags for running, pending and success link the UI
 * thread to the worker, so a second upload during a run is queued rather than run in parallel.
 */
package kd.wtc.wtbs.formplugin.web.agent;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.id.ID;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.agent.AIFileRecoginizeService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.common.ai.agent.AIFileRecognizeResult;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * AI表单附件识别插件，异步执行
 */
public class AIBillAttachmentEdit extends HRDataBaseEdit implements UploadListener, ProgresssListener {

    /**
     * Name under which ThreadPools registers the recognition pool that the static block builds.
     */
    private static final String WTC_WTBS_AI_RECOGNIZE_POOL_NAME = "WTC_WTBS_AI_RECOGNIZE_POOL";

    /**
     * 异步执行AI识别线程池
     */
    private static final ExecutorService EXECUTOR_SERVICE;

    /**
     * Key of the outer flex that holds the whole AI area; it is hidden when the bill is not the
     * target or the status check fails, and refreshed after new panels are added.
     */
    private static final String AIFILEFLEX = "aifileflex";

    /**
     * AI附件识别结果信息
     */
    private static final String AIFILEINFOFLEX = "aifileinfoflex";
    /**
     * Keys of the expand and collapse buttons; toggleRecognizePanel always shows exactly one of
     * them.
     */
    private static final String OPEN = "open";
    private static final String CLOSE = "close";

    /**
     * Container for the recognition info; hidden on bind and shown once result rows or a
     * submit-side upload exist.
     */
    private static final String AI_INFO = "flex01";

    private static final String AIFILEPROGRESS = "aifileprogress";

    /**
     * Name of the client callback that afterUpload registers and clientCallBack matches before it
     * starts a recognition run.
     */
    private static final String CB_RECOGNIZE_FILE_RESULT = "getRecognizeFileResult";

    private static final String AI_FILE_ENTITY = "aifileentity";
    /**
     * Holds "true" or "false" when a worker finishes; onProgress treats any non-empty value as
     * completion and then blanks it.
     */
    private static final String ASYNC_PAGECACHE_KEY = "WTC_AIBillAttachmentRecognize_task_success";
    /**
     * Set to "true" while a task runs and blanked in its finally block; clientCallBack checks it
     * to avoid overlapping runs.
     */
    private static final String ASYNC_PAGECACHE_RUNNING_KEY = "WTC_AIBillAttachmentRecognize-task_running";
    /**
     * Set to "true" when an upload arrives during a run; onProgress removes it and starts one more
     * run.
     */
    private static final String ASYNC_PAGECACHE_PENDING_KEY = "WTC_AIBillAttachmentRecognize_task_pending";
    /**
     * JSON array of the last run's AIFileRecognizeResult list, handed from the worker to
     * onProgress.
     */
    private static final String ASYNC_PAGECACHE_ENTRY_KEY = "WTC_AIBillAttachmentRecognize_Entry";
    /**
     * Raw recognition output for the last run; onProgress copies it into the origindata field of
     * each new row.
     */
    private static final String ASYNC_PAGECACHE_ORIGINALDATA_KEY = "WTC_AIBillAttachmentRecognize_OriginalData";

    private static final String ATT_NAME = "name";

    /**
     * Column of aifileentity that links a result row to an attachment uid.
     */
    private static final String FIELD_FILE_UID = "fileuid";
    private static final String FIELD_UID = "uid";
    /**
     * Columns read from rows returned by saveTempAttachments: fnumber is taken as the uid and
     * ffileid as the relative url.
     */
    private static final String FIELD_FILE_ID = "ffileid";
    private static final String FIELD_FILE_NUMBER = "fnumber";

    /**
     * Value stored in the page cache under a file uid once that file's panel has been created, so
     * the panel is never built twice.
     */
    private static final String CACHE_MARKER = "file";

    // 静态代码块，用于构建线程池
    static {
        // A failure here throws from the static initializer, so the class fails to load and the
        // plugin cannot be used.
        try {
            // The pool gets one thread more than the processor count; for example, 8 processors
            // give 9 threads.
            EXECUTOR_SERVICE = ThreadPools
                    .newExecutorService(WTC_WTBS_AI_RECOGNIZE_POOL_NAME,
                            Runtime.getRuntime().availableProcessors() + 1);
        } catch (Exception e) {
            throw new KDBizException(ResManager.loadKDString("AI识别线程池初始化异常。", "AIBillAttachmentEdit_3", "wtc-wtbs-formplugin"));
        }
    }

    /**
     * Hides the info area and the expand button, and loads saved results only for the target bill
     * when the status switch allows it; otherwise the whole AI flex stays hidden.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        hide(AI_INFO);
        if (isTargetBill() && checkBillStatus()) {
            loadBillAttfile();
        } else {
            hide(AIFILEFLEX);
        }
        hide(OPEN);
    }

    /**
     * 判定单据状态，是否允许进行AI识别
     * @return  是否允许进行AI识别
     */
    private boolean checkBillStatus() {
        boolean sourceWF = BillCommonService.getInstance().sourceWF(getView());
        // A bill opened from a workflow uses the audit switch; any other bill uses the submit
        // switch.
        return sourceWF ? AIFileRecoginizeService.getAuditSystemQuery() : AIFileRecoginizeService.getSubmitSystemQuery();
    }

    /**
     * 判断当前单据是否是AI功能绑定的目标单据
     * @return 是否是AI功能绑定的目标单据
     */
    private boolean isTargetBill() {
        String formId = getView().getFormShowParameter().getFormId();
        return "wtabm_vaapplyself".equals(formId);
    }

    /**
     * 判断AI识别功能是否开启。
     *
     * @return 是否进行AI识别
     */
    private boolean checkAIRecognizeEnabled() {
        // Recognition counts as enabled when either the submit or the audit switch is on, whatever
        // the bill's origin.
        return AIFileRecoginizeService.getSubmitSystemQuery() || AIFileRecoginizeService.getAuditSystemQuery();
    }

    @Override
    public void registerListener(EventObject e) {

        super.registerListener(e);
        // Both buttons share the click handler, which dispatches on the control key.
        addClickListeners(new String[] {OPEN, CLOSE});
        AttachmentPanel attachmentPanel = getControl("attachmentpanel");
        // This plugin receives upload and remove events, which trigger or undo recognition.
        attachmentPanel.addUploadListener(this);
        ProgressBar progressBar = getControl(AIFILEPROGRESS);
        // The progress bar's onProgress polls for results from the background task.
        progressBar.addProgressListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String btnKey = ((Control)evt.getSource()).getKey();
        switch (btnKey) {
            case CLOSE:
                toggleRecognizePanel(false);
                break;
            case OPEN:
                toggleRecognizePanel(true);
                break;
        }
    }

    /**
     * 控制AI识别结果面板的显隐
     * @param expand 是否展开面板
     */
    private void toggleRecognizePanel(boolean expand) {
        // true shows the result area with the collapse button; false hides it and shows the expand
        // button.
        if (expand) {
            show(AIFILEINFOFLEX);
            show(CLOSE);
            hide(OPEN);
        } else {
            hide(AIFILEINFOFLEX);
            hide(CLOSE);
            show(OPEN);
        }
    }

    /**
     * 从AI识别结果分录中加载识别结果
     */
    private void loadBillAttfile() {
        // 单据ID
        Object pkValue = getModel().getDataEntity().getPkValue();
        // An unsaved bill has no primary key, so no results are loaded for it.
        if (pkValue == null) {
            return;
        }
        DynamicObjectCollection aiFileEntity = getModel().getDataEntity().getDynamicObjectCollection(AI_FILE_ENTITY);
        if (WTCCollections.isEmpty(aiFileEntity)) {
            return;
        }

        show(AI_INFO);

        // 建立AI识别结果对象列表
        List<AIFileRecognizeResult> recognizeResult = new ArrayList<>();
        for (DynamicObject aiFile : aiFileEntity) {
            AIFileRecognizeResult result = new AIFileRecognizeResult();
            result.setFileUID(aiFile.getString(FIELD_FILE_UID));
            result.setStatus(aiFile.getBoolean("status"));
            // msg is stored as a JSON string and parsed back into a map from a key to a list of
            // messages.
            Map<String, List<String>> msg = JSONObject.parseObject(aiFile.getString("msg"), Map.class);
            result.setMsg(msg);
            recognizeResult.add(result);
        }

        // 将识别结果显示到面板
        addRecognizeResultPanels(recognizeResult);
    }

    /**
     * 将识别结果添加到前端面板
     * @param result AI识别结果列表
     */
    private void addRecognizeResultPanels(List<AIFileRecognizeResult> result) {
        // 1. 校验输入有效性
        if (result == null || result.isEmpty()) {
            return;
        }

        // 2. 获取关联的附件名称映射
        Map<String, String> attachmentNameMap = loadAttachmentNameMap();
        // With no attachments left, no panel is drawn, even when result rows still exist.
        if (attachmentNameMap == null || attachmentNameMap.isEmpty()) {
            return;
        }

        // 3. 过滤未缓存且在附件面板中存在的结果
        List<AIFileRecognizeResult> uncachedResult = result.stream()
                .filter(item -> item.getFileUID() != null)
                .filter(item -> getPageCache().get(item.getFileUID()) == null)
                .filter(item -> attachmentNameMap.containsKey(item.getFileUID()))
                .collect(Collectors.toList());

        if (uncachedResult.isEmpty()) {
            return;
        }

        // 4. 按附件原始顺序排序识别结果
        sortResultByAttachmentOrder(uncachedResult, attachmentNameMap);
        // 5. 创建前端UI控件
        createFlexControls(uncachedResult);
        // 6. 在创建的控件中显示识别结果详情
        showRecognizeSubForms(uncachedResult, attachmentNameMap);
    }

    /**
     * 获取附件名称映射：附件UID -> 文件名
     * @return 附件名称映射Map，保持添加顺序
     */
    private Map<String, String> loadAttachmentNameMap() {
        // Attachments are read from the attachment service for this entity and bill, not from the
        // panel's unsaved data.
        String entityId = getView().getEntityId();
        Object pkValue = getModel().getDataEntity().getPkValue();
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(
                entityId, pkValue, "attachmentpanel");

        if (attachments == null || attachments.isEmpty()) {
            return Collections.emptyMap();
        }

        // Entries without a uid are dropped; a duplicate uid keeps its first name, and the
        // LinkedHashMap keeps the service's order, which fixes the panel order.
        return attachments.stream()
                .filter(Objects::nonNull)
                .filter(att -> att.containsKey(FIELD_UID))
                .collect(Collectors.toMap(
                        att -> att.getOrDefault(FIELD_UID, "").toString(),
                        att -> att.getOrDefault(ATT_NAME, "").toString(),
                        (existing, replacement) -> existing,
                        LinkedHashMap::new  // 保持插入顺序
                ));
    }

    /**
     * 按附件原始顺序排序识别结果
     * @param result 待排序的识别结果列表
     * @param attachmentNameMap 附件映射（用于保留原始顺序）
     */
    private void sortResultByAttachmentOrder(List<AIFileRecognizeResult> result,
                                             Map<String, String> attachmentNameMap) {
        // 1. 建立UID到原始索引的映射表
        Map<String, Integer> orderIndex = new HashMap<>(attachmentNameMap.size());
        // Each uid gets its position in the attachment list; for uids A, B, C the indices are 0,
        // 1, 2.
        int idx = 0;
        for (String key : attachmentNameMap.keySet()) {
            orderIndex.put(key, idx++);
        }

        // 2. 按附件原始顺序排序
        result.sort(Comparator.comparingInt(r -> {
            String fileId = r.getFileUID();
            return orderIndex.getOrDefault(fileId, Integer.MAX_VALUE);
        }));
    }

    /**
     * 创建AI识别结果分组容器
     * @param result AI识别结果列表
     */
    private void createFlexControls(List<AIFileRecognizeResult> result) {
        if (result == null || result.isEmpty()) {
            return;
        }

        // One empty child flex is added per file, and its id and key are the file uid, so the
        // sub-form can target it and afterRemove can delete it by uid.
        Container flex = getView().getControl(AIFILEINFOFLEX);
        List<Map<String, Object>> newControls = new ArrayList<>(result.size());

        for (AIFileRecognizeResult item : result) {
            String key = item.getFileUID();
            FlexPanelAp flexPanelAp = new FlexPanelAp();
            flexPanelAp.setId(key);
            flexPanelAp.setKey(key);
            flexPanelAp.setParentId(AIFILEINFOFLEX);
            newControls.add(flexPanelAp.createControl());
        }

        flex.addControls(newControls);
    }

    /**
     * 识别结果明细表单显示
     * @param result 识别结果
     * @param attachmentNameMap 附件名
     */
    private void showRecognizeSubForms(List<AIFileRecognizeResult> result, Map<String, String> attachmentNameMap) {
        for (AIFileRecognizeResult item : result) {
            String key = item.getFileUID();
            // Marks the uid before showing the form, so a later redraw in the same page does not
            // build a second panel for it.
            getPageCache().put(key, CACHE_MARKER);
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("wtbs_aiattachment");
            // The sub-form opens inside the flex whose key equals the uid, which
            // createFlexControls must have added first.
            showParameter.getOpenStyle().setTargetKey(key);
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            // The sub-form receives the result as JSON, the file name (empty if unknown) and
            // whether the bill came from a workflow.
            showParameter.setCustomParam("aiFileRecognizeResult", JSONObject.toJSON(item));
            showParameter.setCustomParam("filename", attachmentNameMap.getOrDefault(key, ""));
            showParameter.setCustomParam("billOrigin", BillCommonService.getInstance().sourceWF(getView()));
            getView().showForm(showParameter);
        }
        getView().updateView(AIFILEFLEX);
    }

    /**
     * 单据操作后事件，若操作为保存或者提交，则删除数据库中与当前分录附件相同但行ID不在当前分录中的AI识别结果
     * @param afterDoOperationEventArgs the after do operation event args
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // Runs only for save and submit on the target bill with recognition enabled, and edits the
        // stored bill rather than the model.
        super.afterDoOperation(afterDoOperationEventArgs);
        if (!isTargetBill() || !checkAIRecognizeEnabled()) {
            return;
        }
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (!(operateKey.equals("save") || operateKey.equals("submit"))) {
            return;
        }
        DynamicObjectCollection billFileEntry = getModel().getDataEntity().getDynamicObjectCollection(AI_FILE_ENTITY);
        // Maps each fileuid in the current entry to its row id; for duplicate uids the first id is
        // kept.
        Map<String, Long> fileUids = billFileEntry.stream().collect(Collectors.toMap(dy -> dy.getString(FIELD_FILE_UID), dy -> dy.getLong("id"), (existing, replacement) -> existing));
        HRBaseServiceHelper helper = new HRBaseServiceHelper(getView().getEntityId());
        DynamicObject billInDB = helper.loadDynamicObject(new QFilter("id", "=", getView().getModel().getDataEntity().getPkValue()));
        if (billInDB == null) {
            return;
        }
        DynamicObjectCollection aiFileInfo = billInDB.getDynamicObjectCollection(AI_FILE_ENTITY);
        // Removes a database row only when its fileuid is in the current entry but its id matches
        // no current row id; rows for other files are kept.
        aiFileInfo.removeIf(dt -> fileUids.containsKey(dt.getString(FIELD_FILE_UID)) && !fileUids.containsValue(dt.getLong("id")));
        helper.updateOne(billInDB);
    }

    @Override
    public void afterUpload(UploadEvent evt) {
        UploadListener.super.afterUpload(evt);
        // 判断是否是目标单据
        if (!isTargetBill()) {
            return;
        }
        // The "recognizing" tip and the info area appear only under the submit switch, while the
        // callback below needs only one of the two switches.
        if (AIFileRecoginizeService.getSubmitSystemQuery()) {
            show(AI_INFO);
            // 提示前端AI识别中
            getView().showTipNotification(ResManager.loadKDString("AI进行智能识别中，请稍等。", "AIBillAttachmentEdit_1", "wtc-wtbs-formplugin"));
        }
        if (checkAIRecognizeEnabled()) {
            // 调用前端回调事件
            getView().addClientCallBack(CB_RECOGNIZE_FILE_RESULT);
        }
    }

    @Override
    public void afterRemove(UploadEvent evt) {
        UploadListener.super.afterRemove(evt);
        Object[] urls = evt.getUrls();
        // Only the first removed attachment in the event is handled.
        if (!isTargetBill() || !checkAIRecognizeEnabled() || urls == null || urls.length == 0 || urls[0] == null) {
            return;
        }
        Map<String, Object> urlMap = (Map<String, Object>) urls[0];
        Object uidObj = urlMap.get(FIELD_UID);
        if (uidObj == null) {
            return;
        }
        String removedUid = uidObj.toString();
        String entityId = getView().getEntityId();
        Object pkId = getModel().getDataEntity().getPkValue();
        // 删除前端控件
        Container flex = getView().getControl(AIFILEINFOFLEX);
        // Deletes the result panel whose key is the removed uid.
        flex.deleteControls(new String[] {removedUid});
        // 从AI识别结果分录中删除该附件的记录
        DynamicObject bill = this.getModel().getDataEntity(true);
        DynamicObjectCollection aifileentity = bill.getDynamicObjectCollection(AI_FILE_ENTITY);
        aifileentity.removeIf(dy -> removedUid.equals(dy.getString(FIELD_FILE_UID)));
        // Pushes the changed entry back to the model cache so the form reflects the removal.
        getModel().updateEntryCache(aifileentity);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(getView().getEntityId());
        // A bill that has never been saved has no database row, so only the model is changed.
        if (helper.isExists(pkId)) {
            DynamicObject billInDB = helper.loadDynamicObject(new QFilter("id", "=", pkId));
            DynamicObjectCollection aiFileInfo = billInDB.getDynamicObjectCollection(AI_FILE_ENTITY);
            aiFileInfo.removeIf(dt -> removedUid.equals(dt.getString(FIELD_FILE_UID)));
            helper.updateOne(billInDB);
        }
        // The attachment record is removed too, and the remaining count decides whether the info
        // area stays visible.
        AttachmentServiceHelper.remove(entityId, pkId, removedUid);
        List<Map<String, Object>> attachments =
                AttachmentServiceHelper.getAttachments(entityId, pkId, "attachmentpanel");
        int attachmentCount = attachments.size();
        if (attachmentCount < 1) {
            hide(AI_INFO);
        }
    }

    /**
     * 表单关闭前事件
     * @param e 表单关闭前事件
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        if (!isTargetBill() || !checkAIRecognizeEnabled()) {
            return;
        }

        // Closing runs recognition with isExit true, which reads saved attachments from the server
        // instead of from the panel; the running flag is not checked here.
        startAsyncRecognition(true);
    }

    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        super.clientCallBack(e);
        if (!CB_RECOGNIZE_FILE_RESULT.equals(e.getName())) {
            return;
        }

        boolean recognizeEnabled = checkAIRecognizeEnabled();
        if (!recognizeEnabled) {
            return;
        }

        // While a run is active, the request is only recorded as pending, and onProgress starts it
        // when the current run ends.
        if ("true".equals(getView().getPageCache().get(ASYNC_PAGECACHE_RUNNING_KEY))) {
            getView().getPageCache().put(ASYNC_PAGECACHE_PENDING_KEY, "true");
            return;
        }

        startAsyncRecognition(false);
    }

    /**
     * 开始AI文本识别异步任务
     */
    private void startAsyncRecognition(boolean isExit) {
        // The flag is set on the UI thread before the task is submitted, so a callback that
        // arrives straight after sees it.
        getView().getPageCache().put(ASYNC_PAGECACHE_RUNNING_KEY, "true");
        String entityId = getView().getEntityId();
        Object pkValue = getModel().getDataEntity().getPkValue();
        DynamicObject bill = getModel().getDataEntity();
        // The bill, its key and the recognized uids are captured here, before the task starts; the
        // task skips any file whose uid is in this set.
        Set<String> recognizedFileUids = getRecognizedFileUids();

        ProgressBar progressBar = getControl(AIFILEPROGRESS);
        // The bar keeps firing onProgress until it is stopped there, which is how the UI learns
        // that the task has finished.
        progressBar.start();

        // The returned future is not kept; completion and failure reach the UI only through the
        // page-cache keys.
        CompletableFuture.supplyAsync(() -> {
            try {
                // 在异步任务中保存临时附件
                List<Map<String, Object>> savedAttachments = saveTempAttachments(isExit);
                // 调用AI服务
                Tuple<List<AIFileRecognizeResult>, String> result =
                        callAIRecognition(savedAttachments, recognizedFileUids, bill);
                List<AIFileRecognizeResult> fileRecognizeResults = result.getKey();
                String originalData = result.getValue();

                // 将识别结果和原始识别内容存入缓存
                getView().getPageCache().put(ASYNC_PAGECACHE_ENTRY_KEY,
                        JSONObject.toJSONString(fileRecognizeResults));
                if (originalData != null) {
                    getView().getPageCache().put(ASYNC_PAGECACHE_ORIGINALDATA_KEY, originalData);
                }
                // 并将结果信息保存至附件信息中
                saveRecognizeResult(fileRecognizeResults, entityId, pkValue);

                // The success flag is written last, after the cache entries and the database save,
                // so onProgress never reads results that are only partly written.
                getView().getPageCache().put(ASYNC_PAGECACHE_KEY, "true");
                return true;
            } catch (Exception ex) {
                // "false" still lets onProgress stop the bar; it skips loading results and only
                // checks the pending flag.
                getView().getPageCache().put(ASYNC_PAGECACHE_KEY, "false");
                throw new KDBizException(ResManager.loadKDString("附件识别时出现异常。", "AIBillAttachmentEdit_2", "wtc-wtbs-formplugin"));
            } finally {
                // Always cleared, on success and on failure, so that later callbacks can start a
                // new run.
                getView().getPageCache().put(ASYNC_PAGECACHE_RUNNING_KEY, "");
            }
        }, EXECUTOR_SERVICE);
    }

    /**
     * 获取单据中已有的AI识别结果文件ID
     *
     * @return 已有的AI识别结果文件ID
     */
    private Set<String> getRecognizedFileUids() {
        DynamicObjectCollection aifileEntity = getModel().getDataEntity().getDynamicObjectCollection(AI_FILE_ENTITY);
        if (WTCCollections.isEmpty(aifileEntity)) {
            return Collections.emptySet();
        }
        // Blank rows are dropped; duplicates fold into the set.
        return aifileEntity.stream()
                .map(dy -> dy.getString(FIELD_FILE_UID)).filter(Objects::nonNull).collect(Collectors.toSet());
    }

    /**
     * 保存临时附件
     *
     * @param isExit 是否关闭当前页面
     * @return 保存的附件信息
     */
    private List<Map<String, Object>> saveTempAttachments(boolean isExit) {
        // The entity type name serves as the form id for the attachment service calls.
        String formId = getModel().getDataEntity().getDataEntityType().getName();
        Object pkId = getModel().getDataEntity().getPkValue();

        // 关闭页面时从服务端查询已保存的附件信息
        if (isExit) {
            List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(formId, pkId, "attachmentpanel");
            if (WTCCollections.isEmpty(attachments)) {
                return Collections.emptyList();
            }
            List<Map<String, Object>> results = new ArrayList<>(attachments.size());
            for (Map<String, Object> attachment : attachments) {
                Object fileUid = attachment.get(FIELD_UID);
                Object url = attachment.get("relativeUrl");
                // Entries that lack a uid or a relativeUrl are skipped.
                if (fileUid == null || url == null) {
                    continue;
                }
                Map<String, Object> resultMap = new HashMap<>(4);
                resultMap.put(FIELD_UID, fileUid);
                resultMap.put("url", url);
                results.add(resultMap);
            }
            return results;
        }

        // 保存附件
        AttachmentPanel attachmentPanel = getControl("attachmentpanel");
        List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();
        String appId = getView().getFormShowParameter().getAppId();
        Map<String, Object> attachmentMap = new HashMap<>(1);
        attachmentMap.put("attachmentpanel", attachmentData);
        List<Map<String, Object>> result = new ArrayList<>();
        // Saves the panel's temporary uploads against the bill so each gets a stored file path
        // usable for download.
        DynamicObjectCollection savedAttachments = AttachmentServiceHelper.saveTempAttachments(formId, pkId, appId, attachmentMap);
        if (savedAttachments == null || savedAttachments.isEmpty()) {
            return result;
        }
        for (DynamicObject dy : savedAttachments) {
            // Each saved row is turned into the same {uid, url} map that callAIRecognition reads.
            String fileUid = dy.getString(FIELD_FILE_NUMBER);
            String url = dy.getString(FIELD_FILE_ID);
            Map<String, Object> resultMap = new HashMap<>(4);
            resultMap.put(FIELD_UID, fileUid);
            resultMap.put("url", url);
            result.add(resultMap);
        }
        return result;
    }

    /**
     * 调用AI服务进行识别
     *
     * @param savedAttachments  附件信息
     * @param recognizedFileUids 已识别的附件
     * @param bill           单据信息
     * @return 识别结果
     */
    private Tuple<List<AIFileRecognizeResult>, String> callAIRecognition(List<Map<String, Object>> savedAttachments,
                                                                         Set<String> recognizedFileUids,
                                                                         DynamicObject bill) {
        try {
            if (savedAttachments == null || savedAttachments.isEmpty()) {
                // The value null for the original data tells the caller that there is no raw
                // output to cache.
                return Tuple.of(Collections.emptyList(), null);
            }

            FileService fileService = FileServiceFactory.getAttachmentFileService();

            // 过滤已经识别过的附件，并获取附件的相对地址
            List<Tuple<String, String>> fileUidAndUrl = new ArrayList<>(savedAttachments.size());
            for (Map<String, Object> attachment : savedAttachments) {
                Object uidObj = attachment.get(FIELD_UID);
                Object urlObj = attachment.get("url");
                if (uidObj == null || urlObj == null) {
                    continue;
                }
                String fileUid = uidObj.toString();
                String url = urlObj.toString();
                // Files that already had a result row when the run started are not sent again.
                if (recognizedFileUids.contains(fileUid)) {
                    continue;
                }
                // 由相对路径获取附件的完整下载地址
                String realPath = fileService.getFileServiceExt().getRealPath(url);
                String downloadPath = UrlService.getAttachmentFullUrl(realPath);
                fileUidAndUrl.add(new Tuple<>(fileUid, downloadPath));
            }
            if (fileUidAndUrl.isEmpty()) {
                return Tuple.of(Collections.emptyList(), null);
            }
            // Returns the per-file results together with the raw output, which the caller caches
            // as the original data.
            return AIFileRecoginizeService.getInstance().getRecognizeFileResult(fileUidAndUrl, bill);
        } catch (RuntimeException e) {
            // Any runtime failure becomes a KDBizException; the worker's catch then sets the
            // success flag to "false".
            throw new KDBizException(ResManager.loadKDString("附件识别时出现异常。", "AIBillAttachmentEdit_2", "wtc-wtbs-formplugin"));
        }
    }

    /**
     * 保存AI识别结果
     *
     * @param result   AI识别结果
     * @param entityId 单据entityId
     * @param pkValue  单据ID
     */
    private void saveRecognizeResult(List<AIFileRecognizeResult> result, String entityId, Object pkValue) {
        try {
            // Nothing is written when there are no results or the bill is not in the database yet.
            if (result == null || result.isEmpty()) {
                return;
            }
            HRBaseServiceHelper helper = new HRBaseServiceHelper(entityId);
            DynamicObject dataEntity = helper.loadDynamicObject(new QFilter[]{new QFilter("id", "=", pkValue)});
            if (dataEntity == null) {
                return;
            }
            // 获取数据库中已保存的识别结果分录
            DynamicObjectCollection aiFileEntity = dataEntity.getDynamicObjectCollection(AI_FILE_ENTITY);
            if (aiFileEntity == null) {
                return;
            }
            for (AIFileRecognizeResult recognizeResult : result) {
                String fileUid = recognizeResult.getFileUID();
                if (fileUid == null) {
                    continue;
                }
                // 查找已存在的记录
                DynamicObject existingRecord = aiFileEntity.stream()
                        .filter(dy -> fileUid.equals(dy.getString(FIELD_FILE_UID)))
                        .findFirst()
                        .orElse(null);
                if (existingRecord != null) {
                    // 更新已有记录
                    existingRecord.set("status", recognizeResult.getStatus());
                    existingRecord.set("msg", JSONObject.toJSONString(recognizeResult.getMsg()));
                } else {
                    // 添加新记录
                    updateEntry(aiFileEntity, recognizeResult, null);
                }
            }
            // All changes are written in one update of the loaded bill.
            helper.updateOne(dataEntity);
        } catch (Exception e) {
            throw new KDBizException(ResManager.loadKDString("附件识别时出现异常。", "AIBillAttachmentEdit_2", "wtc-wtbs-formplugin"));
        }
    }

    /**
     * 更新分录行记录
     * @param aiFileEntity              分录
     * @param recognizeResult           AI识别结果
     * @param originalData              原始识别内容，可为空
     */
    private void updateEntry(DynamicObjectCollection aiFileEntity, AIFileRecognizeResult recognizeResult, String originalData) {
        String fileUid = recognizeResult.getFileUID();
        // The new row is appended to the collection passed in, which is the stored bill in
        // saveRecognizeResult and the model in onProgress.
        DynamicObject newRecord = aiFileEntity.addNew();
        newRecord.set(FIELD_FILE_UID, fileUid);
        // The row gets a fresh long id at once, so afterDoOperation can tell rows apart by id.
        newRecord.set("id", ID.genLongId());
        newRecord.set("status", recognizeResult.getStatus());
        newRecord.set("msg", JSONObject.toJSONString(recognizeResult.getMsg()));
        // The sequence is the size after adding, so a third row gets seq 3.
        newRecord.set("seq", aiFileEntity.size());
        if (originalData != null) {
            newRecord.set("origindata", originalData);
        }
    }

    @Override
    public void onProgress(ProgressEvent progressEvent) {
        // Does nothing until the worker has written a success flag; the flag is blanked at once so
        // each run is handled only once.
        if (!isTargetBill() || !checkAIRecognizeEnabled()) {
            return;
        }
        IPageCache pageCache = getView().getPageCache();
        String asyncResult = pageCache.get(ASYNC_PAGECACHE_KEY);
        if (asyncResult == null || asyncResult.isEmpty()) {
            return;
        }
        pageCache.put(ASYNC_PAGECACHE_KEY, "");

        ProgressBar bar = getView().getControl(AIFILEPROGRESS);
        bar.stop();

        // Only a successful run loads results; "false" just stops the bar.
        if ("true".equals(asyncResult)) {
            // 从缓存中获取AI识别结果
            String entryJson = pageCache.get(ASYNC_PAGECACHE_ENTRY_KEY);
            String originalData = pageCache.get(ASYNC_PAGECACHE_ORIGINALDATA_KEY);
            if (entryJson != null && !entryJson.isEmpty()) {
                // Every cached result is added as a new row in the model entry, carrying the raw
                // output of the run.
                List<AIFileRecognizeResult> fileRecognizeResults = JSONObject.parseArray(entryJson, AIFileRecognizeResult.class);
                if (fileRecognizeResults != null && !fileRecognizeResults.isEmpty()) {
                    // 将识别结果数据写入单据分录
                    DynamicObjectCollection aifileEntity = getModel().getDataEntity().getDynamicObjectCollection(AI_FILE_ENTITY);
                    for (AIFileRecognizeResult single : fileRecognizeResults) {
                        updateEntry(aifileEntity, single, originalData);
                    }
                    getView().getModel().updateEntryCache(aifileEntity);
                    // 为了避免AI识别引起数据变更
                    getModel().setDataChanged(false);
                }
                // 清理缓存中的识别结果
                pageCache.put(ASYNC_PAGECACHE_ENTRY_KEY, "");
                // The cache is cleared so a later run with no new results cannot replay these.
                pageCache.put(ASYNC_PAGECACHE_ORIGINALDATA_KEY, "");
            }
            // 刷新面板
            loadBillAttfile();
            getView().updateView(AIFILEFLEX);
        }
        // 可能因为正在AI识别而导致本次任务拒绝执行，判定是否需要再次执行AI识别任务
        if ("true".equals(pageCache.get(ASYNC_PAGECACHE_PENDING_KEY))) {
            pageCache.remove(ASYNC_PAGECACHE_PENDING_KEY);
            startAsyncRecognition(false);
        }
    }
}
