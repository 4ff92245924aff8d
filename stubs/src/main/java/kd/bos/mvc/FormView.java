// Stand-in runtime: the host's view of an open form; runs its plug-ins in the host's order and records what the client is told.
package kd.bos.mvc;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.MemoryStore;

public class FormView implements IFormView {

    /** Operations that write the data entity to the store. */
    private static final Set<String> SAVE_OPERATIONS = Set.of("save", "saveandnew", "submit", "submiteffect", "submitandaudit",
        "audit", "confirmchange", "unsubmit", "unaudit", "enable", "disable");
    /** The bill status (billstatus, else status) that an operation leaves. */
    private static final Map<String, String> STATUS_AFTER =
        Map.of("submit", "B", "submiteffect", "C", "submitandaudit", "C", "audit", "C", "unsubmit", "A", "unaudit", "A");
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.field.",
        "kd.bos.form.container.", "kd.bos.ext.form.control.", "kd.bos.ext.hr.ruleengine.controls.", "kd.bos.list.", "kd.bos.form.mcontrol.mobtable.", "kd.bos.form.cardentry.", "kd.bos.form.chart."};

    /** The confirm box of the host that asks before changes are dropped on close. */
    private static final String UNSAVED_CHANGES = "unsavedchanges";

    protected final FormShowParameter showParameter;
    protected final FormConfig config;
    private final FormView parent;
    protected FormModel model;
    private final PageCache pageCache = new PageCache();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> controlStates = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<Map<String, Object>> messages = new ArrayList<>();
    private final List<Map<String, Object>> shownForms = new ArrayList<>();
    private final List<FormView> children = new ArrayList<>();
    private final List<String> clientCallBacks = new ArrayList<>();
    private final List<String> cancelledOperations = new ArrayList<>();
    private final List<String> sentFormActions = new ArrayList<>();
    private final List<Map<String, Object>> operations = new ArrayList<>();
    private final List<Map<String, Object>> clientCommands = new ArrayList<>();
    private final Map<String, ConfirmCallBackListener> confirms = new LinkedHashMap<>();
    private Object returnData;
    private boolean closed;

    protected FormView(FormShowParameter showParameter, FormConfig config, FormView parent) {
        this.showParameter = showParameter;
        this.config = config;
        this.parent = parent;
    }

    /** Opens a form as the top-level view; null when no metadata ships for it. */
    public static FormView open(FormShowParameter parameter) {
        FormView view = create(parameter, null);
        if (view != null) {
            view.start();
        }
        return view;
    }

    /** A show parameter of the kind the form's metadata asks for (bill, base or plain form). */
    public static FormShowParameter newShowParameter(String formId) {
        FormConfig config = FormConfig.get(formId);
        String kind = config == null ? "" : config.getKind();
        FormShowParameter parameter = "bill".equals(kind) ? new BillShowParameter()
            : "base".equals(kind) ? new BaseShowParameter() : new FormShowParameter();
        parameter.setFormId(formId);
        return parameter;
    }

    private static FormView create(FormShowParameter parameter, FormView parent) {
        if (parameter instanceof ListShowParameter) {
            FormConfig config = FormConfig.get(((ListShowParameter) parameter).getBillFormId());
            return config == null ? null : new ListView(parameter, config, parent);
        }
        FormConfig config = FormConfig.get(parameter.getFormId());
        if (config == null) {
            return null;
        }
        switch (String.valueOf(config.getKind())) {
            case "bill":
            case "base":
                return new BillView(parameter, config, parent);
            case "mobile":
                return new MobileFormView(parameter, config, parent);
            default:
                return new FormView(parameter, config, parent);
        }
    }

    /** The plug-ins the metadata lists for this view. */
    protected List<String> pluginClassNames() {
        return config.getPlugins();
    }

    private void start() {
        model = new FormModel(this, EntityMetadataCache.getDataEntityType(getEntityId()));
        createPlugins();
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(this, showParameter);
        fire(plugin -> plugin.preOpenForm(preOpen));
        if (preOpen.isCancel()) {
            closed = true;
            if (preOpen.getCancelMessage() != null) {
                (parent == null ? this : parent).addMessage("error", preOpen.getCancelMessage());
            }
            return;
        }
        loadData();
        model.setDataChanged(false);
        bindData();
    }

    /** Creates the plug-ins the metadata lists, gives them the view, then initialize and registerListener. */
    private void createPlugins() {
        for (String className : pluginClassNames()) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + className, e);
            }
        }
        EventObject event = new EventObject(this);
        fire(AbstractFormPlugin::initialize);
        fire(plugin -> plugin.registerListener(event));
    }

    /**
     * Stand-in runtime: a new client request. As the host does, every open form gets a fresh set of
     * plug-ins; the controls are made again, so the old plug-ins no longer listen. What lasts lives in the page cache.
     */
    public void beginRequest() {
        if (closed) {
            return;
        }
        plugins.clear();
        synchronized (controls) {
            controls.clear();
        }
        createPlugins();
        new ArrayList<>(children).forEach(FormView::beginRequest);
    }

    private void bindData() {
        EventObject event = new EventObject(this);
        fire(plugin -> plugin.beforeBindData(event));
        fire(plugin -> plugin.afterBindData(event));
        synchronized (controls) {
            new ArrayList<>(controls.values()).forEach(Control::afterBind);
        }
    }

    /** Loads the record of the show parameter's primary key, or creates new data. */
    protected void loadData() {
        Object pkId = showParameter instanceof BillShowParameter ? ((BillShowParameter) showParameter).getPkId() : null;
        DynamicObject stored = pkId == null ? null : MemoryStore.load(getEntityId(), pkId);
        EventObject event = new EventObject(this);
        if (stored != null) {
            model.setDataEntity(stored);
            fire(plugin -> plugin.afterLoadData(event));
        } else {
            model.createNewData();
            model.beginInit();
            config.getJSONObject("defaults").forEach(model::setValue);
            model.endInit();
            fire(plugin -> plugin.afterCreateNewData(event));
        }
    }

    /** Raises an event on every plug-in of the view, in order. */
    public void fire(Consumer<AbstractFormPlugin> event) {
        new ArrayList<>(plugins).forEach(event);
    }

    /** The plug-ins of this view. */
    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    /** The innermost open form shown from this view (this view when none is open); forms shown in a container are part of their parent. */
    public FormView getTopView() {
        for (int i = children.size() - 1; i >= 0; i--) {
            if (!children.get(i).closed && children.get(i).showParameter.getOpenStyle().getShowType() != ShowType.InContainer) {
                return children.get(i).getTopView();
            }
        }
        return this;
    }

    /** What a control has been told; kept by key whether or not the control exists. */
    public Map<String, Object> getControlState(String key) {
        return controlStates.computeIfAbsent(key, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        synchronized (controls) {
            Control control = controls.get(key);
            if (control == null) {
                control = createControl(key);
                if (control != null) {
                    controls.put(key, control);
                }
            }
            return (T) control;
        }
    }

    /** Makes the control of a key: a declared control, an entry grid, or a field's control. */
    protected Control createControl(String key) {
        String className = config.getControls().getString(key);
        Control control = null;
        if (className != null) {
            for (String pkg : CONTROL_PACKAGES) {
                try {
                    control = (Control) Class.forName(pkg + className).getDeclaredConstructor().newInstance();
                    break;
                } catch (ReflectiveOperationException e) {
                    // try the next package
                }
            }
            if (control == null) {
                throw new IllegalStateException("no stand-in control class " + className);
            }
        } else if (model.getProperty(key) instanceof EntryProp) {
            control = new EntryGrid();
        } else if (model.getProperty(key) != null) {
            control = model.getProperty(key) instanceof BasedataProp ? new BasedataEdit() : new FieldEdit();
        } else {
            OnGetControlArgs args = new OnGetControlArgs(key);
            fire(plugin -> plugin.onGetControl(args));
            return args.getControl();
        }
        control.setKey(key);
        control.setView(this);
        return control;
    }

    @Override
    public String getPageId() {
        return showParameter.getPageId();
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    /**
     * Gives back the very parent object that getParentView gives, so its plug-ins are the live
     * ones, unlike the host, whose no-plug-in view comes without plug-ins.
     */
    @Override
    public IFormView getParentViewNoPlugin() {
        return parent;
    }

    /**
     * Finds the page only among the views still open in this tree, walking up to the root view
     * first. A closed page or an unknown id gives null.
     */
    @Override
    public IFormView getViewNoPlugin(String pageId) {
        if (pageId == null) {
            return null;
        }
        FormView root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        return root.find(pageId);
    }

    /** The open form shown into that control of this view; null when there is none. */
    public FormView getShownIn(String targetKey) {
        for (int i = children.size() - 1; i >= 0; i--) {
            if (!children.get(i).closed && targetKey.equals(children.get(i).showParameter.getOpenStyle().getTargetKey())) {
                return children.get(i);
            }
        }
        return null;
    }

    /** The open view with that page id among this view and the forms shown from it, the latest first. */
    private FormView find(String pageId) {
        for (int i = children.size() - 1; i >= 0; i--) {
            FormView found = children.get(i).find(pageId);
            if (found != null) {
                return found;
            }
        }
        return !closed && pageId.equals(getPageId()) ? this : null;
    }

    /**
     * The host pushes that view's pending client actions out with this request. This stub leaves
     * the view as it is and only records its entity id for the snapshot.
     */
    @Override
    public void sendFormAction(IFormView view) {
        sentFormActions.add(view.getEntityId());
    }

    @Override
    public String getEntityId() {
        return config.getEntityId();
    }

    /**
     * The host makes the browser open the address. Here it is only recorded as an openUrl client
     * command.
     */
    @Override
    public void openUrl(String url) {
        executeClientCommand("openUrl", url);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        if (parameter instanceof ListShowParameter && ((ListShowParameter) parameter).isLookUp()
            && FormConfig.get(((ListShowParameter) parameter).getBillFormId()) == null) {
            throw new KDException("no entity " + ((ListShowParameter) parameter).getBillFormId() + " to look up");
        }
        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("formId", parameter.getFormId());
        if (parameter.getCaption() != null) {
            shown.put("caption", parameter.getCaption());
        }
        if (parameter instanceof ListShowParameter) {
            shown.put("billFormId", ((ListShowParameter) parameter).getBillFormId());
        }
        if (parameter instanceof BillShowParameter) {
            shown.put("pkId", ((BillShowParameter) parameter).getPkId());
        }
        shown.put("status", parameter.getStatus());
        shown.put("showType", parameter.getOpenStyle().getShowType());
        if (parameter.getOpenStyle().getTargetKey() != null) {
            shown.put("targetKey", parameter.getOpenStyle().getTargetKey());
        }
        shown.put("pageId", parameter.getPageId());
        shown.put("customParams", parameter.getCustomParams());
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null) {
            shown.put("closeCallBack", callBack.getActionId());
        }
        shownForms.add(shown);
        parameter.setParentPageId(getPageId());
        parameter.setRootPageId(showParameter.getRootPageId());
        FormView child = create(parameter, this);
        if (child != null) {
            // a form shown again under an open page id takes that page's place, and so does a form shown into the control that holds another
            children.stream().filter(open -> !open.closed && open.getPageId().equals(parameter.getPageId())).forEach(open -> open.closed = true);
            FormView held = parameter.getOpenStyle().getTargetKey() == null ? null : getShownIn(parameter.getOpenStyle().getTargetKey());
            if (held != null) {
                held.closed = true;
            }
            children.add(child);
            child.start();
        }
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            getControlState(key).put("visible", visible);
        }
    }

    @Override
    public void setEnable(Boolean enabled, String... keys) {
        for (String key : keys) {
            getControlState(key).put("enabled", enabled);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        ((Map<String, Object>) getControlState(key).computeIfAbsent("metadata", k -> new LinkedHashMap<>())).putAll(metadata);
    }

    @Override
    public IFormView getView(String pageId) {
        return getViewNoPlugin(pageId);
    }

    @Override
    public void updateView() {
        // the snapshot always shows the whole view as it is
    }

    /**
     * The host sends the control's current value to the client. Here the control state is only
     * flagged as updated.
     */
    @Override
    public void updateView(String key) {
        getControlState(key).put("updated", Boolean.TRUE);
    }

    @Override
    public void showFieldTip(FieldTip fieldTip) {
        if (fieldTip.isSuccess()) {
            getControlState(fieldTip.getFieldKey()).remove("fieldTip");
        } else {
            getControlState(fieldTip.getFieldKey()).put("fieldTip", fieldTip.getTip());
        }
    }

    @Override
    public void showTipNotification(String message) {
        addMessage("tip", message);
    }

    @Override
    public void showErrorNotification(String message) {
        addMessage("error", message);
    }

    /** Records a message the client is shown. */
    protected Map<String, Object> addMessage(String type, String text) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("type", type);
        message.put("text", text);
        messages.add(message);
        return message;
    }

    /**
     * The options argument is ignored. The box is only recorded with its callback id, and it stays
     * open until a script step answers it through answerConfirm.
     */
    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        addMessage("confirm", message).put("callBackId", listener.getCallBackId());
        confirms.put(listener.getCallBackId(), listener);
    }

    /** Client action: answers the open confirm box of that callback id; its plug-in hears the answer. */
    public void answerConfirm(String callBackId, MessageBoxResult result) {
        ConfirmCallBackListener listener = confirms.remove(callBackId);
        if (listener == null) {
            throw new IllegalStateException("no confirm box " + callBackId + " is open");
        }
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(this, callBackId, result);
        if (listener.getPlugin() == null) {
            if (result == MessageBoxResult.Yes) {
                closed = true;
                notifyParentClosed();
            }
            return;
        }
        fire(plugin -> {
            if (plugin.getClass() == listener.getPlugin().getClass()) {
                plugin.confirmCallBack(event);
            }
        });
    }

    /**
     * Nothing reaches a client. The command and its arguments are only recorded, and then listed
     * in the snapshot.
     */
    @Override
    public void executeClientCommand(String command, Object... args) {
        clientCommands.add(Map.of("command", command, "args", List.of(args)));
    }

    /** Client action: a custom control raised an event; the plug-ins hear it in customEvent. */
    public void customEvent(String key, String eventName, String eventArgs) {
        CustomEventArgs args = new CustomEventArgs(getControl(key), key, eventName, eventArgs);
        fire(plugin -> plugin.customEvent(args));
    }

    @Override
    public void addClientCallBack(String name) {
        clientCallBacks.add(name);
    }

    /** Stand-in runtime: the client calls back as it was asked while answering its request. */
    public void runClientCallBacks() {
        List<String> names = new ArrayList<>(clientCallBacks);
        clientCallBacks.clear();
        for (String name : names) {
            ClientCallBackEvent event = new ClientCallBackEvent(this, name);
            fire(plugin -> plugin.clientCallBack(event));
        }
    }

    @Override
    public void setStatus(OperationStatus status) {
        showParameter.setStatus(status);
    }

    @Override
    public void cacheFormShowParameter() {
        // the show parameter lives as long as the view, so later steps see it as it is
    }

    /** Client action: clicks a toolbar item: beforeItemClick, then unless cancelled itemClick and the item's operation, if it has one. */
    public void clickItem(String itemKey, String operationKey) {
        BeforeItemClickEvent before = new BeforeItemClickEvent(this, itemKey, operationKey);
        fire(plugin -> plugin.beforeItemClick(before));
        if (before.isCancel()) {
            return;
        }
        ItemClickEvent click = new ItemClickEvent(this, itemKey, operationKey);
        fire(plugin -> plugin.itemClick(click));
        if (operationKey != null && !operationKey.isEmpty()) {
            invokeOperation(operationKey);
        }
    }

    /**
     * The host also runs the operation's validators and operation service plug-ins, and these can
     * fail it. None run here, so the result is a success unless a plug-in cancels it in
     * beforeDoOperation.
     */
    @Override
    public OperationResult invokeOperation(String operationKey) {
        FormOperate operate = new FormOperate(operationKey, this);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, selectedData());
        fire(plugin -> plugin.beforeDoOperation(before));
        if (!operate.getOption().getVariables().isEmpty() || !getEntityId().equals(operate.getEntityId())) {
            Map<String, Object> operation = new LinkedHashMap<>();
            operation.put("key", operationKey);
            operation.put("option", operate.getOption().getVariables());
            if (!getEntityId().equals(operate.getEntityId())) {
                operation.put("entityId", operate.getEntityId());
            }
            operations.add(operation);
        }
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            cancelledOperations.add(operationKey);
            if (before.getCancelMessage() != null) {
                addMessage("error", before.getCancelMessage());
            }
            return result;
        }
        execute(operationKey, result);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operationKey, result);
        fire(plugin -> plugin.afterDoOperation(after));
        return result;
    }

    /**
     * Stand-in runtime: what a save-like operation does to a record before it is written (the bill
     * status it leaves, the enable state); whether the operation writes the record.
     */
    protected static boolean applyOperation(String operationKey, DynamicObject data) {
        String statusField = data.containsProperty("billstatus") ? "billstatus" : "status";
        if (STATUS_AFTER.containsKey(operationKey) && data.containsProperty(statusField)) {
            data.set(statusField, STATUS_AFTER.get(operationKey));
        }
        if (("enable".equals(operationKey) || "disable".equals(operationKey)) && data.containsProperty("enable")) {
            data.set("enable", "enable".equals(operationKey) ? "1" : "0");
        }
        return SAVE_OPERATIONS.contains(operationKey);
    }

    /** The list rows an operation runs on; none outside a list. */
    protected ListSelectedRowCollection selectedData() {
        return new ListSelectedRowCollection();
    }

    /** The operation itself: save-like keys write the data entity, delete removes it, refresh reloads and binds again, new binds new data, others succeed. */
    protected void execute(String operationKey, OperationResult result) {
        if ("new".equals(operationKey)) {
            if (showParameter instanceof BillShowParameter) {
                ((BillShowParameter) showParameter).setPkId(null);
            }
            showParameter.setStatus(OperationStatus.ADDNEW);
        }
        if ("refresh".equals(operationKey) || "new".equals(operationKey)) {
            loadData();
            model.setDataChanged(false);
            bindData();
        }
        DynamicObject data = model.getDataEntity();
        if (applyOperation(operationKey, data)) {
            placeInTree(data);
            // The record goes to the in-memory store that the script's data filled, not to a
            // database. No validation or number generation runs first.
            MemoryStore.save(getEntityId(), data);
            if (showParameter instanceof BillShowParameter) {
                ((BillShowParameter) showParameter).setPkId(data.getPkValue());
            }
            model.setDataChanged(false);
        } else if ("delete".equals(operationKey)) {
            MemoryStore.delete(getEntityId(), data.getPkValue());
        }
        // Every operation that gets this far succeeds, including delete and keys that this method
        // does nothing for.
        result.setSuccess(true);
    }

    /** As the host's tree base data does: a record under a parent takes its long number and level from it, and the parent is no leaf. */
    private void placeInTree(DynamicObject data) {
        DynamicObject parentRecord = data.containsProperty("longnumber") && data.containsProperty("parent") ? data.getDynamicObject("parent") : null;
        if (parentRecord != null) {
            data.set("longnumber", parentRecord.getString("longnumber") + "." + data.getString("number"));
            data.set("level", parentRecord.getInt("level") + 1);
            parentRecord.set("isleaf", Boolean.FALSE);
            MemoryStore.save(getEntityId(), parentRecord);
        }
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    @Override
    public void close() {
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        fire(plugin -> plugin.beforeClosed(before));
        if (before.isCancel()) {
            return;
        }
        if (this instanceof IBillView && before.isCheckDataChange() && model.isDataChanged() && showParameter.getStatus() != OperationStatus.VIEW) {
            showConfirm(ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？", "FormView_0", "bos-form"),
                MessageBoxOptions.YesNo, new ConfirmCallBackListener(UNSAVED_CHANGES, null));
            return;
        }
        closed = true;
        notifyParentClosed();
    }

    /** The parent's plug-in (or lookup field) named by the close callback hears that this view closed. */
    private void notifyParentClosed() {
        CloseCallBack callBack = showParameter.getCloseCallBack();
        if (parent != null && callBack != null) {
            ClosedCallBackEvent event = new ClosedCallBackEvent(parent, callBack.getActionId(), returnData);
            parent.fire(plugin -> {
                if (plugin.getClass().getName().equals(callBack.getControllerClassName())) {
                    plugin.closedCallBack(event);
                }
            });
            if (BasedataEdit.class.getName().equals(callBack.getControllerClassName())) {
                ((BasedataEdit) parent.getControl(callBack.getActionId())).lookupClosed(returnData);
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public List<Map<String, Object>> getMessages() {
        return messages;
    }

    public List<Map<String, Object>> getShownForms() {
        return shownForms;
    }

    public List<String> getCancelledOperations() {
        return cancelledOperations;
    }

    public Object getReturnData() {
        return returnData;
    }

    /** What a user would see of this view, as plain JSON values. */
    public Map<String, Object> snapshot() {
        Map<String, Object> snapshot = new LinkedHashMap<>();
        snapshot.put("formId", config.getId());
        snapshot.put("caption", showParameter.getCaption() != null ? showParameter.getCaption() : config.getCaption());
        snapshot.put("status", showParameter.getStatus());
        snapshot.put("appId", showParameter.getAppId());
        snapshot.put("customParams", plain(showParameter.getCustomParams()));
        snapshot.put("pageId", getPageId());
        snapshot.put("showType", showParameter.getOpenStyle().getShowType());
        snapshot.put("data", plain(model.getDataEntity()));
        snapshot.put("dataChanged", model.isDataChanged());
        snapshot.put("controls", plain(controlStates));
        Map<String, Object> contained = new LinkedHashMap<>();
        children.stream().filter(child -> !child.closed && child.showParameter.getOpenStyle().getShowType() == ShowType.InContainer)
            .forEach(child -> contained.put(child.showParameter.getOpenStyle().getTargetKey(), Map.of("formId", child.config.getId(),
                "status", child.showParameter.getStatus(), "controls", plain(child.controlStates))));
        snapshot.put("contained", contained);
        snapshot.put("pageCache", new TreeMap<>(pageCache.getValues()));
        snapshot.put("messages", messages);
        snapshot.put("shownForms", plain(shownForms));
        snapshot.put("returnData", plain(returnData));
        snapshot.put("cancelledOperations", cancelledOperations);
        snapshot.put("operations", operations);
        snapshot.put("sentFormActions", sentFormActions);
        snapshot.put("clientCommands", plain(clientCommands));
        snapshot.put("closed", closed);
        return snapshot;
    }

    /** A value as plain JSON: records as maps (references as id, number and name), dates as text. */
    protected static Object plain(Object value) {
        if (value instanceof DynamicObjectCollection) {
            List<Object> rows = new ArrayList<>();
            ((DynamicObjectCollection) value).forEach(row -> rows.add(plain(row)));
            return rows;
        }
        if (value instanceof DynamicObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((DynamicObject) value).getValueMap().forEach((k, v) -> map.put(k, v instanceof DynamicObject ? reference((DynamicObject) v) : plain(v)));
            return map;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(String.valueOf(k), plain(v)));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) value).forEach(v -> list.add(plain(v)));
            return list;
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value).replace(" 00:00:00", "");
        }
        return value instanceof Enum ? value.toString() : value;
    }

    private static Map<String, Object> reference(DynamicObject record) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : new String[] {"id", "number", "name"}) {
            if (record.get(key) != null) {
                map.put(key, plain(record.get(key)));
            }
        }
        return map;
    }
}
