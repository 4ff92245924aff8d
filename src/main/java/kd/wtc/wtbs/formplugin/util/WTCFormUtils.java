/*
 * Static helpers that form plugins share. They open forms and lookup lists, sync a multi-select
 * basedata entry with the rows a lookup returns, and attach prompt tips to controls, list columns
 * and entry columns. For tips, getPromptMap batch-queries PromptService and keeps the strings in
 * PromptCache. setTips then lays those strings over the tips configured in layout metadata, which
 * getPageTips reads by reflection and also caches. For lookups, showAddEntryF7List or
 * showAddEntryF7ListFiltered opens a list whose close callback action is "addentry", and the
 * plugin's closed callback must then call addEntryClosedCallBack so the chosen rows are written
 * back. The remaining helpers build field tips, recognise save-like operations and check numeric
 * ranges.
 */
package kd.wtc.wtbs.formplugin.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.Tips;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FieldTip;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.TipsSupport;
import kd.bos.form.container.AdvContainer;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.fieldtip.DeleteRule;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.list.IListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListGridView;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.filter.FilterContainerAp;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.list.ListColumnAp;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.business.prompt.PromptService;
import kd.wtc.wtbs.business.util.WtcNumericalUtil;
import kd.wtc.wtbs.common.enums.WTCCommonMessages;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.ArrayUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.formplugin.web.prompt.PromptCache;

/**
 * 表单操作工具类
 *
 */
public class WTCFormUtils {

    /**
     * The private constructor means the class is only used through its static methods.
     */
    private WTCFormUtils() {
    }

    /**
     * 获取表单入参中的表单编码
     *
     * @param view IFormView
     * @return 表单编码
     */
    public static String getFormId(IFormView view) {
        return view.getFormShowParameter().getFormId();
    }

    /**
     * Builds the show parameter for one record from its primary key and status; showDetailView,
     * for example, passes VIEW with a main new tab page.
     */
    public static BaseShowParameter getBaseShowParameter(String formId, Object pkId, ShowType showType,
                                                         OperationStatus status) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.getOpenStyle().setShowType(showType);
        parameter.setStatus(status);
        return parameter;
    }

    public static ListShowParameter getListShowParameter(String formId, ShowType showType) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        return parameter;
    }

    /**
     * Opens a record in view mode and reuses one tab per record. The page id is remembered in the
     * page cache under formId + "_pageid_" + pkId, so formId "f" and pkId 100 give the key
     * "f_pageid_100".
     */
    public static void showDetailView(IFormView view, String formId, Object pkId) {
        BaseShowParameter parameter = getBaseShowParameter(formId, pkId, ShowType.MainNewTabPage, OperationStatus.VIEW);
        String key = formId + "_pageid_" + pkId;
        String pageId = view.getPageCache().get(key);
        // On the first call the freshly generated page id is stored; later calls for the same
        // record set the stored id, so showForm targets that page again instead of opening
        // another.
        if (StringUtils.isNotBlank(pageId)) {
            parameter.setPageId(pageId);
        } else {
            view.getPageCache().put(key, parameter.getPageId());
        }
        view.showForm(parameter);
    }

    /**
     * Builds a multi-select lookup list for a basedata field. The list form is the field's
     * referenced base entity, and the ids already in the field's entry are pre-selected. Closing
     * the list raises the "addentry" callback on the plugin. baseDataField must be a BasedataEdit
     * control whose property lives in an entry, or the casts here and in getChosenIds fail.
     */
    public static ListShowParameter getListShowParameterAddEntry(AbstractFormPlugin plugin, String baseDataField
        , ListFilterParameter filter, Map<String, Object> customParams) {
        IFormView view = plugin.getView();
        BasedataEdit edit = (BasedataEdit) view.getControl(baseDataField);
        BasedataProp prop = (BasedataProp) edit.getProperty();
        String formId = prop.getBaseEntityId();
        ListShowParameter parameter = ShowFormHelper.createShowListForm(formId, true);
        // Custom params are only set when the map has entries; otherwise createShowListForm's
        // defaults stay.
        if (WTCMaps.isNotEmpty(customParams)) {
            parameter.setCustomParams(customParams);
        }
        StyleCss styleCss = new StyleCss();
        styleCss.setHeight("580");
        styleCss.setWidth("960");
        parameter.getOpenStyle().setInlineStyleCss(styleCss);
        parameter.setLookUp(true);
        parameter.setShowTitle(false);
        parameter.setMultiSelect(true);
        // Because setSelectedRows later rewrites the entry to match the returned selection,
        // unchecking a pre-selected row in the list removes it from the entry.
        parameter.setSelectedRows(getChosenIds(view, baseDataField));
        if (filter != null) {
            parameter.setListFilterParameter(filter);
        }
        parameter.setCloseCallBack(new CloseCallBack(plugin, "addentry"));
        parameter.setHasRight(true);
        return parameter;
    }

    public static void showAddEntryF7ListFiltered(AbstractFormPlugin plugin, String baseDataField
        , List<QFilter> qFilters) {
        // This base filter is always applied, so only records with enable "1" and status "C" are
        // listed. The caller's filters are appended to it.
        QFilter qFilter = new QFilter("enable", "=", "1").and("status", "=", "C");
        List<QFilter> filters = Lists.newArrayList(qFilter);
        if (!CollectionUtils.isEmpty(qFilters)) {
            filters.addAll(qFilters);
        }
        ListFilterParameter filter = new ListFilterParameter(filters, null);
        // The lookup is scoped to the create org of the record being edited.
        long orgId = plugin.getView().getModel().getDataEntity().getLong("createorg.id");
        ListShowParameter parameter = WTCFormUtils.getListShowParameterAddEntry(plugin, baseDataField, filter, null);
        parameter.setUseOrgId(orgId);
        // The attitem field opens through the wtbd_hislistf7 list form instead of the default list
        // form.
        if (baseDataField != null && HRStringUtils.equals(baseDataField,"attitem")){
            parameter.setFormId("wtbd_hislistf7");
        }
        plugin.getView().showForm(parameter);
    }

    public static void showAddEntryF7List(AbstractFormPlugin plugin, String baseDataField
        , ListFilterParameter filter) {
        ListShowParameter parameter = WTCFormUtils.getListShowParameterAddEntry(plugin, baseDataField, filter, null);
        plugin.getView().showForm(parameter);
    }

    /**
     * 基础资料字段：获取分录中已选择的值
     */
    public static List<Long> getChosenIds(IDataModel model, String keyEntryEntity, String baseDataField) {
        // Collects the ids of non-null basedata values across the entry rows, in row order. Rows
        // with an empty field are skipped, so the result can be shorter than the entry, and
        // duplicate ids are kept.
        return model.getEntryEntity(keyEntryEntity).stream()
            .filter(dy -> (dy.get(baseDataField) != null))
            .map(dy -> dy.getDynamicObject(baseDataField).getLong("id"))
            .collect(Collectors.toList());
    }

    /**
     * 基础资料字段：获取多选基础资料已选择的值
     */
    public static Long[] getChosenIds(IFormView view, String baseDataField) {
        IDataModel model = view.getModel();
        // The entry key comes from the parent entity of the field's property, so the field must
        // sit inside an entry entity.
        String entryKey = ((BasedataEdit) view.getControl(baseDataField)).getProperty().getParent().getName();
        // Same collection as the list version, returned as an array, the form that
        // ListShowParameter.setSelectedRows takes.
        return model.getEntryEntity(entryKey).stream()
            .filter(dy -> (dy.get(baseDataField) != null))
            .map(dy -> dy.getDynamicObject(baseDataField).getLong("id"))
            .toArray(Long[]::new);
    }

    /**
     * 基础资料字段：设置选中的值
     */
    public static void setSelectedRows(IFormView view, String baseDataField
        , ListSelectedRowCollection selectedRows) {
        // Rewrites the entry so that row i holds the primary key of the i-th selected row. The
        // changes run between beginInit and endInit, and updateView then refreshes the entry on
        // screen.
        IDataModel model = view.getModel();
        model.beginInit();
        String entryKey = ((BasedataEdit) view.getControl(baseDataField)).getProperty().getParent().getName();
        DynamicObjectCollection entity = model.getEntryEntity(entryKey);
        // The entry is first resized to the selection size. With 5 rows and 3 selected, rows 3 and
        // 4 are deleted; with 2 rows and 3 selected, one new row is created.
        if (entity.size() > selectedRows.size()) {
            model.deleteEntryRows(entryKey, IntStream.range(selectedRows.size(), entity.size()).toArray());
        } else if (entity.size() < selectedRows.size()) {
            model.batchCreateNewEntryRow(entryKey, selectedRows.size() - entity.size());
        }
        // Every remaining row is then overwritten in order, so the previous values and their order
        // are fully replaced by the selection's.
        for (int i = 0; i < selectedRows.size(); ++i) {
            model.setValue(baseDataField, selectedRows.get(i).getPrimaryKeyValue(), i);
        }
        model.endInit();
        view.updateView(entryKey);
    }

    /**
     * 基础资料字段：立即添加f7返回事件（先关闭界面再执行）
     */
    public static void addEntryClosedCallBack(IFormView view, String baseDataField, ClosedCallBackEvent event) {
        // Callbacks from any other action are ignored, so a plugin can forward all its closed
        // callbacks here.
        if (!"addentry".equals(event.getActionId())) {
            return;
        }
        ListSelectedRowCollection returnData = (ListSelectedRowCollection) event.getReturnData();
        // A return with no rows leaves the entry as it is instead of deleting all its rows.
        if (WTCCollections.isNotEmpty(returnData)) {
            setSelectedRows(view, baseDataField, returnData);
        }
    }

    /**
     * Resolves the metadata id for a form number; getFormMetaData and getListMetaData both build
     * on it.
     */
    public static String getEntityId(String formId) {
        return MetadataDao.getIdByNumber(formId, MetaCategory.Form);
    }

    public static FormMetadata getFormMetaData(String formId) {
        return (FormMetadata) MetadataDao.readRuntimeMeta(getEntityId(formId), MetaCategory.Form);
    }

    /**
     * Expects the form's root layout to be a BillFormAp, from which the list layout is taken.
     */
    public static FormMetadata getListMetaData(String formId) {
        return ((BillFormAp) getFormMetaData(formId).getRootAp()).getListMeta();
    }

    /**
     * Looks up a prompt for a single control. A cached prompt wins. Otherwise the first prompt
     * PromptService returns for this form, control and current data entity is cached and wrapped
     * as a text tip. Returns null when neither source has a prompt.
     */
    public static Tips getTips(IFormView view, String controlKey) {
        String prompt = PromptCache.getPrompt(view, controlKey);
        if (StringUtils.isNotBlank(prompt)) {
            return newTips(prompt, null);
        }
        List<String> promptList = PromptService.queryPromptForString(getFormId(view),
            controlKey, view.getModel().getDataEntity());
        if (WTCCollections.isNotEmpty(promptList)) {
            prompt = promptList.get(0);
            PromptCache.put(view, controlKey, prompt);
            return newTips(prompt, null);
        }
        return null;
    }

    /**
     * With no default, builds a plain text tip from the prompt. With a default, the default object
     * is changed in place and returned. Its other settings are kept and only the content is
     * replaced, and only when the prompt is non-empty, so an empty prompt leaves the configured
     * text in place.
     */
    public static Tips newTips(String prompt, Tips defaultTips) {
        if (defaultTips == null) {
            Tips tips = new Tips();
            tips.setType("text");
            tips.setContent(new LocaleString(prompt));
            return tips;
        }
        if(HRStringUtils.isNotEmpty(prompt)){
            defaultTips.setContent(new LocaleString(prompt));
        }
        return defaultTips;
    }

    public static void setTips(IFormView view) {
        Map<String, String> promptMap = getPromptMap(view);
        setTips(view, promptMap);
    }

    /**
     * source names the form whose prompts are queried, in place of the view's own form id.
     */
    public static void setTips(IFormView view, String source) {
        Map<String, String> promptMap = getPromptMap(view, createControlMap(source), null, null, null, null);
        setTips(view,promptMap);
    }

    public static Map<String, String> getPromptMap(IFormView view) {
        return getPromptMap(view, null, null, null, null, null);
    }

    /**
     * Loads a map of control key to prompt string for the view. The service is queried only while
     * the cached map is empty, unless queryApi is TRUE. An empty controlMap means the view's own
     * form with an empty control set, and an empty dataMap uses the view's current data entity.
     * richText TRUE asks for rich content instead of plain strings. keyMap maps, per source form,
     * a target key to the prompt key whose text it receives.
     */
    public static Map<String, String> getPromptMap(IFormView view, Map<String, Set<String>> controlMap,
                                                   Map<String, DynamicObject> dataMap, Map<String, Map<String, String>> keyMap,
                                                   Boolean richText, Boolean queryApi) {
        PromptCache cache = PromptCache.get(view);
        Map<String, String> promptMap = cache.getPromptMap();
        // queryApi TRUE forces a new query whose results are merged into the cached map rather
        // than replacing it.
        if (promptMap.isEmpty() || Boolean.TRUE.equals(queryApi)) {
            Map<String, Set<String>> resolvedControlMap = WTCMaps.isEmpty(controlMap)
                ? createControlMap(getFormId(view))
                : controlMap;
            Map<String, DynamicObject> dataModelMap = WTCMaps.isEmpty(dataMap)
                ? createDataModelMap(view)
                : dataMap;
            Map<String, Map<String, Set<String>>> resp;
            if (Boolean.TRUE.equals(richText)) {
                resp = PromptService.batchQueryPromptContent(resolvedControlMap, dataModelMap);
            } else {
                resp = PromptService.batchQueryPromptForString(resolvedControlMap, dataModelMap);
            }
            // An empty response returns the cached map unchanged and skips writing the cache back.
            if (WTCMaps.isEmpty(resp)) {
                return promptMap;
            }
            resp.forEach((formId, pagePrompts) -> setPromptMap(view, promptMap, pagePrompts, formId, keyMap));
            // The cache object is written back after the map it handed out has been filled.
            PromptCache.put(view, cache);
        }
        return promptMap;
    }

    /**
     * Builds one entry per form id, each with an empty set of control keys; a repeated id
     * collapses into a single entry.
     */
    public static Map<String, Set<String>> createControlMap(String... formIds) {
        Map<String, Set<String>> map = Maps.newHashMapWithExpectedSize(formIds.length);
        for (String id : formIds) {
            map.put(id, Sets.newHashSet());
        }
        return map;
    }

    private static Map<String, DynamicObject> createDataModelMap(IFormView view) {
        return Collections.singletonMap(view.getFormShowParameter().getFormId(), view.getModel().getDataEntity());
    }

    /**
     * Copies one form's response into promptMap, taking only the first prompt of each key's set
     * and skipping empty sets. When keyMap has an entry for this form, only the mapped keys are
     * copied: with "a" mapped to "b", promptMap gets "a" with the first prompt stored under "b".
     */
    private static void setPromptMap(IFormView view, Map<String, String> promptMap,
                                     Map<String, Set<String>> pagePrompts, String sourceId, Map<String, Map<String, String>> keyMap) {
        if (WTCMaps.isEmpty(pagePrompts)) {
            return;
        }
        Map<String, String> formKeyMap = WTCMaps.isEmpty(keyMap) ? null : keyMap.get(sourceId);
        Map<String, String> earlierPrompts = new HashMap<>(promptMap);
        if (null != formKeyMap && !formKeyMap.isEmpty()) {
            formKeyMap.forEach((key, value) -> {
                Set<String> tips = pagePrompts.get(value);
                if (!CollectionUtils.isEmpty(tips) && tips.iterator().hasNext()) {
                    promptMap.put(key, tips.iterator().next());
                }
            });
        } else {
            pagePrompts.forEach((key, value) -> {
                Iterator<String> it = value.iterator();
                if (it.hasNext()) {
                    promptMap.put(key, it.next());
                }
            });
        }

        // For list views, column prompts carry a "list_" prefix. Keys without it are dropped and
        // prefixed keys are renamed, so "list_name" becomes "name". The key set is copied so the
        // map can be changed while looping, and the prefixed originals are removed last. Prompts
        // kept from earlier forms or queries come back where this form has none for their key.
        if (view instanceof ListView) {
            promptMap.keySet().removeIf(key -> !StringUtils.startsWith(key, "list_"));
            new HashSet<>(promptMap.keySet()).forEach(key -> {
                promptMap.put(StringUtils.substringAfter(key, "list_"), promptMap.get(key));
            });
            promptMap.keySet().removeIf(key -> (StringUtils.startsWith(key, "list_")));
            earlierPrompts.forEach(promptMap::putIfAbsent);
        }
    }

    /**
     * Applies prompts to controls. Keys with no control implementing TipsSupport are skipped here
     * but can still match list columns further down. Advanced containers receive their tips
     * through a metadata update rather than addTips.
     */
    public static void setTips(IFormView view, Map<String, String> promptMap) {
        if (WTCMaps.isEmpty(promptMap)) {
            return;
        }
        //以页面配置的提示为基础，提示内容不为空时使用查询到的提示内容
        Map<String, Tips> pageTips = getPageTips(view);
        for (Map.Entry<String, String> entry : promptMap.entrySet()) {
            Control control = view.getControl(entry.getKey());
            if (control instanceof TipsSupport) {
                Tips tips = newTips(entry.getValue(), pageTips.get(entry.getKey()));
                if (control instanceof AdvContainer) {
                    setAdvContainerTips(view, entry.getKey(), tips);
                } else {
                    ((TipsSupport) control).addTips(tips);
                }
            }
        }
        //处理列表字段设置提示
        if (view instanceof IListView) {
            setGridViewTips(view, promptMap, pageTips);
        }
    }

    /**
     * Sends the tip to the client as a metadata update. The content holds only the current
     * language's value, keyed by the locale's string form.
     */
    public static void setAdvContainerTips(IFormView view, String controlKey, Tips tips) {
        Map<String, Object> tipsMap = new HashMap<>();
        tipsMap.put("type", tips.getType());
        LocaleString content = tips.getContent();
        Map<String, Object> contentMap = new HashMap<>();
        contentMap.put(Lang.get().getLocale().toString(), content.getLocaleValue());
        tipsMap.put("content", contentMap);
        tipsMap.put("iconClassName", tips.getIconClassName());
        tipsMap.put("triggerType", tips.getTriggerType());
        tipsMap.put("place", tips.getPlace());
        tipsMap.put("showIcon", tips.isShowIcon());
        Map<String, Object> fieldMap = new HashMap<>();
        fieldMap.put("tips", tipsMap);
        view.updateControlMetadata(controlKey, fieldMap);
    }

    /**
     * 设置列表字段提示
     *
     * @param view      页面数据模型
     * @param promptMap 提示映射
     * @param pageTips  默认提示映射
     */
    private static void setGridViewTips(IFormView view, Map<String, String> promptMap, Map<String, Tips> pageTips) {
        // Columns are indexed by list field key, and the first column wins when keys repeat. That
        // key must match the prompt key, which is why setPromptMap strips "list_". A key with
        // neither a prompt nor a configured tip is skipped, so a column never gets an empty tip.
        Control gridView = view.getControl("gridview");
        if (!(gridView instanceof ListGridView)) {
            return;
        }
        Map<String, ListColumn> columnMap = ((ListGridView) gridView).getItems().stream()
            .filter(col -> col instanceof ListColumn)
            .collect(Collectors.toMap(col -> ((ListColumn) col).getListFieldKey(),
                col -> (ListColumn) col, (oldValue, newValue) -> oldValue));
        for (Map.Entry<String, String> entry : promptMap.entrySet()) {
            ListColumn column = columnMap.get(entry.getKey());
            if (column != null) {
                Tips defaultTips = pageTips.get(entry.getKey());
                String prompt = entry.getValue();
                if (defaultTips == null && WTCStringUtils.isEmpty(prompt)) {
                    continue;
                }
                Tips tips = newTips(prompt, defaultTips);
                column.setCtlTips(tips);
            }
        }
    }

    /**
     * 获取所有分录实体映射
     * @param view 页面数据模型
     * @return 分录标识与其支持提示的字段标识列表的映射
     */
    public static Map<String, List<String>> getEntryEntityMap(IFormView view){
        // Maps each entry grid to the keys of its child controls that support tips, and keeps the
        // result in PromptCache. Entries whose control is not an EntryGrid, or that have no such
        // children, are left out. A form that has no qualifying grids therefore rebuilds the map
        // on every call. When metadata is missing, the empty map is returned without caching.
        PromptCache cache = PromptCache.get(view);
        Map<String, List<String>> map = cache.getEntryEntityMap();
        if (!map.isEmpty()){
            return cache.getEntryEntityMap();
        }
        FormMetadata formMetaData = getFormMetaData(getFormId(view));
        if(formMetaData == null){
            return map;
        }
        List<EntryAp> entryAps = formMetaData.getItems().stream().filter(ap -> ap instanceof EntryAp)
            .map(ap -> (EntryAp)ap)
            .collect(Collectors.toList());
        for(EntryAp entryAp:entryAps){
            String key = entryAp.getKey();
            Control control = view.getControl(key);
            if(!(control instanceof EntryGrid)){
                continue;
            }
            EntryGrid entryGrid = (EntryGrid) control;
            List<String> list = entryGrid.getControls().stream().filter(con -> con instanceof TipsSupport)
                .map(Control::getKey)
                .collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(list)) {
                map.put(key, list);
            }
        }
        PromptCache.put(view, cache);
        return map;
    }

    /**
     * 设置分录提示
     * @param view 页面数据模型
     * @param entryFieldApMap 分录标识与字段标识列表的映射
     * @param promptMap 提示映射
     */
    public static void setEntryTips(IFormView view,Map<String, List<String>> entryFieldApMap,Map<String, String> promptMap){
        // Sets a "tips" column property on each entry column that has a non-empty prompt; columns
        // without a prompt keep whatever tips they had. The tip shows plain text on hover, in the
        // current language only. Every key in entryFieldApMap must be an EntryGrid control, as
        // getEntryEntityMap produces, or the cast fails.
        for(Map.Entry<String, List<String>> entry:entryFieldApMap.entrySet()){
            String entryKey = entry.getKey();
            List<String> entryFields = entry.getValue();
            for(String field:entryFields){
                String prompt = promptMap.get(field);
                if (StringUtils.isEmpty(prompt)) {
                    continue;
                }
                EntryGrid entryGrid = (EntryGrid) view.getControl(entryKey);
                Map<String, Object> content = new HashMap<>(16);
                content.put(Lang.get().getLocale().toString(), prompt);
                Map<String, Object> tips = new HashMap<>(16);
                tips.put("type", "text");
                tips.put("content", content);
                tips.put("link", Boolean.FALSE);
                tips.put("showIcon", Boolean.TRUE);
                tips.put("triggerType", "hover");
                tips.put("isConfirm", Boolean.FALSE);
                entryGrid.setColumnProperty(field,"tips",tips);
            }
        }
    }

    /**
     * 获取页面配置的提示映射
     *
     * @param view 页面数据模型
     * @return 提示映射
     */
    public static Map<String, Tips> getPageTips(IFormView view) {
        // Reads tips configured in layout metadata, once per page through PromptCache. List views
        // read the list layout of their bill form; other views read their own form layout.
        // getCtlTips is found by reflection, and layouts that lack it or whose getter throws are
        // skipped silently.
        PromptCache cache = PromptCache.get(view);
        Map<String, Tips> pageTips = cache.getPageTips();
        if (pageTips.isEmpty()) {
            List<ControlAp<?>> controlAps = new ArrayList<>();
            if (view instanceof IListView) {
                FormMetadata listMetaData = getListMetaData(((IListView) view).getBillFormId());
                controlAps.addAll(listMetaData.getItems());
            } else {
                FormMetadata formMetaData = getFormMetaData(getFormId(view));
                if (formMetaData != null) {
                    controlAps.addAll(formMetaData.getItems());
                }
            }
            for (ControlAp<?> ap : controlAps) {
                try {
                    Method method = ap.getClass().getMethod("getCtlTips");
                    Object tips = method.invoke(ap);
                    if (tips instanceof Tips) {
                        //过滤条件的key固定，不使用getKey()作为map的key
                        String tipsName;
                        // The keys chosen here must match the lookups in setTips and
                        // setGridViewTips. List columns use their list field id, the filter
                        // container uses a fixed name, and other layouts use their key.
                        if (ap instanceof FilterContainerAp) {
                            tipsName = "filtercontainerap";
                        } else if (ap instanceof ListColumnAp) {
                            tipsName = ((ListColumnAp) ap).getListFieldId();
                        } else {
                            tipsName = ap.getKey();
                        }
                        pageTips.put(tipsName, (Tips) tips);
                    }
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignore) {
                    // 属性不存在或非法返回
                }
            }
            // An empty result is also written back, but because an empty map triggers a reload,
            // the metadata is read again on the next call.
            PromptCache.put(view, cache);
        }
        return pageTips;
    }

    /**
     * Builds an error-level not-null tip for one field, with a delete rule that clears it when
     * that field changes.
     */
    public static FieldTip newFieldTip(String fieldKey, String tips) {
        FieldTip fieldTip = new FieldTip();
        fieldTip.setFieldKey(fieldKey);
        fieldTip.setLevel(FieldTip.FieldTipsLevel.Error);
        fieldTip.setTip(tips);
        fieldTip.setTipsType(FieldTip.FieldTipsTypes.notNull);
        DeleteRule deleteRule = new DeleteRule();
        deleteRule.setAction("isChange");
        deleteRule.setFields(Collections.singletonList(fieldKey));
        fieldTip.setDeleteRule(deleteRule);
        return fieldTip;
    }

    /**
     * Shows one tip per key, all with the same text; no keys does nothing.
     */
    public static void showFieldTips(IFormView view, String tips, String... fieldKeys) {
        if (ArrayUtils.isEmpty(fieldKeys)) {
            return;
        }
        for (String key : fieldKeys) {
            FieldTip fieldTip = newFieldTip(key, tips);
            view.showFieldTip(fieldTip);
        }
    }

    /**
     * Only values that are null or blank strings count as empty, so a number such as zero counts
     * as filled. If no field is empty the array is empty and showFieldTips shows nothing.
     */
    public static void showFieldEmptyWarning(IFormView view, String... fieldKeys) {
        IDataModel model = view.getModel();
        String[] emptyKeys = Stream.of(fieldKeys)
            .filter(key -> {
                Object value = model.getValue(key);
                return value instanceof String ? StringUtils.isBlank((CharSequence) value) : value == null;
            }).toArray(String[]::new);
        WTCFormUtils.showFieldTips(view, WTCCommonMessages.NON_NULL.load(), emptyKeys);
    }

    /**
     * Each key gets a tip marked successful, which is how tips already shown on those fields are
     * cleared.
     */
    public static void hideFieldTips(IFormView view, String... fieldKeys) {
        if (ArrayUtils.isEmpty(fieldKeys)) {
            return;
        }
        for (String key : fieldKeys) {
            FieldTip fieldTip = new FieldTip();
            fieldTip.setFieldKey(key);
            fieldTip.setSuccess(true);
            view.showFieldTip(fieldTip);
        }
    }

    /**
     * 操作标识为保存
     */
    public static boolean isSave(String key) {
        return StringUtils
            .equalsAny(key, "save", "saveandnew", "submit", "submitandaudit", "confirmchange");
    }

    /**
     * 操作标识为保存
     */
    public static boolean isSave(BeforeDoOperationEventArgs args) {
        // The event source must be an AbstractOperate, or this cast fails.
        String key = ((AbstractOperate) args.getSource()).getOperateKey();
        return isSave(key);
    }

    /**
     * 根据下拉字段索引获取它的值
     */
    public static String getComboValue(IFormView view, String fieldName, int index) {
        // index is a position in the combo item list, not a stored value, so index 0 returns the
        // first item's value. Fields that are missing or not combos return null.
        IDataEntityProperty prop = view.getModel().getDataEntityType().getAllFields().get(fieldName);
        if (prop instanceof ComboProp) {
            return ((ComboProp) prop).getComboItems().get(index).getValue();
        }
        return null;
    }

    /**
     * 锁定条件控件
     *
     * @param view       视图
     * @param controlKey 控件key
     */
    public static void lockCondition(IFormView view, String controlKey) {
        // The condition control gets page state "view" when WTCHisService reports the view as
        // locked, and "edit" otherwise.
        TargetCondition condition = (TargetCondition) view.getControl(controlKey);
        String pageState = WTCHisService.isLock(view) ? "view" : "edit";
        condition.setPageState(pageState);
    }

    /**
     * 设置单选框排列方式
     * 显示在同一行，显示在不同列(一行显示所有选项)
     *
     * @param view 视图
     * @param keys 控件key
     */
    public static void lockRadioFields(IFormView view, String[] keys) {
        // The same metadata update is applied to every key in turn.
        Map<String, Object> map = Maps.newHashMap();
        map.put("l", 7); //在不同列
        for (String con : keys) {
            view.updateControlMetadata(con, map);
        }
    }

    /**
     * 控制，非法数字（小数）提示
     *
     * @param formView   视图
     * @param key        字段key
     * @param min        最小值
     * @param max        最大值
     * @param containMin 是否包含最小值
     * @param containMax 是否包含最大值
     * @param verifyVal  校验值
     */
    public static void showIllegalNumTipAndClean(IFormView formView, String key, BigDecimal min, BigDecimal max,
                                                 boolean containMin, boolean containMax, BigDecimal verifyVal) {
        // An empty message from verifyIllegalNum means the value passed the check. Otherwise the
        // message is shown and the field is cleared. A null view skips both.
        String errorInfo = WtcNumericalUtil.verifyIllegalNum(min, max, containMin, containMax, verifyVal, "");
        if (formView != null && HRStringUtils.isNotEmpty(errorInfo)) {
            formView.showTipNotification(errorInfo);
            formView.getModel().setValue(key, null);
        }
    }
}
