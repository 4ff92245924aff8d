// Stand-in for the host platform's HRBaseServiceHelper: reads and writes one entity's records in the in-memory store.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.mvc.FormConfig;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    /** A form over another form's entity reads and writes that entity, as its views do. */
    public HRBaseServiceHelper(String entityName) {
        FormConfig form = FormConfig.get(entityName);
        this.entityName = form == null ? entityName : form.getEntityId();
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    /** The records that meet the filters (every field is read; the selected fields are a hint only). */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return MemoryStore.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return query(selectFields, filters);
    }

    /** The records that meet the filters, as one collection. */
    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(entityName));
        rows.addAll(MemoryStore.query(entityName, filters));
        return rows;
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        return first(MemoryStore.query(entityName, filters));
    }

    public DynamicObject queryOne(Object pk) {
        return MemoryStore.load(entityName, pk);
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        return MemoryStore.load(entityName, pk);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return first(MemoryStore.query(entityName, filters));
    }

    public DynamicObject loadSingle(Object pk) {
        return MemoryStore.load(entityName, pk);
    }

    public DynamicObject loadOne(String selectFields, Object pk) {
        return MemoryStore.load(entityName, pk);
    }

    /** The first record that meets the filters. */
    public DynamicObject loadOne(String selectFields, QFilter[] filters) {
        return first(MemoryStore.query(entityName, filters));
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return first(MemoryStore.query(entityName, filter));
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return first(MemoryStore.query(entityName, filters));
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(null, filters);
    }

    public boolean isExists(Object pk) {
        return MemoryStore.load(entityName, pk) != null;
    }

    /** New data of this entity, with each field's default value. */
    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public void save(DynamicObject[] data) {
        for (DynamicObject record : data) {
            MemoryStore.save(entityName, record);
        }
    }

    public void deleteOne(Object pk) {
        MemoryStore.delete(entityName, pk);
    }

    public void updateOne(DynamicObject data) {
        MemoryStore.save(entityName, data);
    }

    private static DynamicObject first(List<DynamicObject> records) {
        return records.isEmpty() ? null : records.get(0);
    }
}
