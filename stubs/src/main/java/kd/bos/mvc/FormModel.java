// Stand-in runtime: the data model of a view; setting a field converts the value and fires propertyChanged.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.orm.query.QFilter;

public class FormModel implements IDataModel {

    private final FormView view;
    private final MainEntityType type;
    private DynamicObject dataEntity;
    private int initLevel;
    /** Whether the data was created for a web API client. */
    private boolean webApiInit;
    private final Map<String, Integer> currentRows = new HashMap<>();

    public FormModel(FormView view, MainEntityType type) {
        this.view = view;
        this.type = type;
        this.dataEntity = new DynamicObject(type);
    }

    /** Starts new data, with each field's default value. */
    public void createNewData() {
        dataEntity = new DynamicObject(type);
        webApiInit = "webapi".equals(RequestContext.get().getClient());
    }

    /** Takes a loaded data entity. */
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public Object getValue(String key) {
        String entry = entryOf(key);
        return entry == null ? dataEntity.get(key) : getValue(key, 0);
    }

    @Override
    public Object getValue(String key, int row) {
        if (entryOf(key) == null) {
            return dataEntity.get(key);
        }
        DynamicObjectCollection rows = getEntryEntity(entryOf(key));
        return row < rows.size() ? rows.get(row).get(key) : null;
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, 0);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        String entry = entryOf(key);
        if (entry == null) {
            set(dataEntity, key, value);
        } else {
            set(getEntryEntity(entry).get(row), key, value);
        }
    }

    private void set(DynamicObject target, String key, Object value) {
        IDataEntityProperty property = getProperty(key);
        Object newValue = property instanceof DynamicProperty ? ((DynamicProperty) property).convert(value) : value;
        Object oldValue = target.get(key);
        target.set(key, newValue);
        if (initLevel == 0 && property != null && !QFilter.same(oldValue, newValue)) {
            target.getDataEntityState().setBizChanged(property.getOrdinal(), true);
            PropertyChangedArgs args = new PropertyChangedArgs(property, new ChangeData[] {new ChangeData(newValue)});
            view.fire(plugin -> plugin.propertyChanged(args));
        }
    }

    /** The entry a field belongs to; null for a header field. */
    private String entryOf(String key) {
        IDataEntityProperty property = getProperty(key);
        return property == null || property.getParent() == type || type == null ? null : property.getParent().getName();
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        if (type == null) {
            return null;
        }
        IDataEntityProperty property = type.getAllFields().get(key);
        return property == null ? type.getProperty(key) : property;
    }

    /** The live rows of an entry; of a sub-entry, those under the current row of its entry. */
    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        IDataEntityProperty entry = getProperty(entryKey);
        if (entry instanceof SubEntryProp) {
            String parentKey = entry.getParent().getName();
            return getEntryEntity(parentKey).get(currentRows.getOrDefault(parentKey, 0)).getDynamicObjectCollection(entryKey);
        }
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public void setValue(String key, Object value, int subRow, int parentRow) {
        setEntryCurrentRowIndex(getProperty(entryOf(key)).getParent().getName(), parentRow);
        setValue(key, value, subRow);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public void updateEntryCache(DynamicObjectCollection rows) {
        // the client is the snapshot here, which always shows the live rows
    }

    @Override
    public void updateCache() {
        // the client is the snapshot here, which always shows the live data
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            entry.remove(sorted[i]);
        }
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = entry.size();
            entry.addNew().set("seq", entry.size());
        }
        return rows;
    }

    /** Marking the data unchanged forgets the user's changes; marking it changed is left to the fields. */
    @Override
    public void setDataChanged(boolean dataChanged) {
        if (!dataChanged) {
            states().forEach(DataEntityState::clear);
        }
    }

    /** Whether the user changed a field of the data or of its entries since it was last marked unchanged. */
    public boolean isDataChanged() {
        return states().stream().anyMatch(DataEntityState::isBizChanged);
    }

    private List<DataEntityState> states() {
        List<DataEntityState> states = new ArrayList<>();
        states.add(dataEntity.getDataEntityState());
        if (type != null) {
            type.getProperties().stream().filter(EntryProp.class::isInstance)
                .forEach(entry -> getEntryEntity(entry.getName()).forEach(row -> states.add(row.getDataEntityState())));
        }
        return states;
    }

    @Override
    public Object getContextVariable(String name) {
        // new data that a web API client created carries MODEL_INIT_BY_WEBAPI; no other variable is set here
        return webApiInit && "MODEL_INIT_BY_WEBAPI".equals(name) ? Boolean.TRUE : null;
    }

    @Override
    public void beginInit() {
        initLevel++;
    }

    @Override
    public void endInit() {
        initLevel--;
    }
}
