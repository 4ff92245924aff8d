// Stand-in runtime: the one in-memory store of records per entity id that the host's data services answer from.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {

    private static final Map<String, List<Map<String, Object>>> RECORDS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(1_000_000_000L);
    private static final ThreadLocal<int[]> DEPTH = ThreadLocal.withInitial(() -> new int[1]);

    private MemoryStore() {
    }

    /** Empties the store. */
    public static void clear() {
        RECORDS.clear();
    }

    /** Adds records (field to value; entries as lists of rows; basedata as ids) per entity id. */
    public static void load(Map<String, ? extends List<? extends Map<String, Object>>> data) {
        data.forEach((entityId, rows) -> rows.forEach(row -> records(entityId).add(new LinkedHashMap<>(row))));
    }

    /** A new unique id. */
    public static long newId() {
        return NEXT_ID.incrementAndGet();
    }

    /** The records of an entity that meet every filter, as data entities. */
    public static List<DynamicObject> query(String entityId, QFilter... filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (Map<String, Object> record : new ArrayList<>(records(entityId))) {
            DynamicObject entity = toEntity(entityId, record);
            boolean match = true;
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                match = match && (filter == null || filter.test(entity));
            }
            if (match) {
                result.add(entity);
            }
        }
        return result;
    }

    /** The record with that primary key, or null. */
    public static DynamicObject load(String entityId, Object pk) {
        List<DynamicObject> found = query(entityId, new QFilter("id", "=", pk));
        return found.isEmpty() ? null : found.get(0);
    }

    /** A referenced record for a basedata field; references nested deeper than three levels stay unresolved. */
    public static DynamicObject loadReference(String entityId, Object pk) {
        int[] depth = DEPTH.get();
        if (depth[0] > 3) {
            DynamicObject stub = new DynamicObject();
            stub.set("id", pk);
            return stub;
        }
        depth[0]++;
        try {
            return load(entityId, pk);
        } finally {
            depth[0]--;
        }
    }

    /** Writes a data entity (insert, or replace in place by id); a new one gets an id. */
    public static void save(String entityId, DynamicObject entity) {
        if (entity.getPkValue() == null || entity.getLong("id") == 0L) {
            entity.set("id", newId());
        }
        Map<String, Object> record = toRecord(entity);
        List<Map<String, Object>> records = records(entityId);
        synchronized (records) {
            int index = records.indexOf(records.stream().filter(r -> QFilter.same(r.get("id"), entity.getPkValue())).findFirst().orElse(null));
            if (index < 0) {
                records.add(record);
            } else {
                records.set(index, record);
            }
        }
    }

    /** Removes the record with that id; whether there was one. */
    public static boolean delete(String entityId, Object pk) {
        return records(entityId).removeIf(r -> QFilter.same(r.get("id"), pk));
    }

    private static List<Map<String, Object>> records(String entityId) {
        return RECORDS.computeIfAbsent(entityId, k -> java.util.Collections.synchronizedList(new ArrayList<>()));
    }

    private static DynamicObject toEntity(String entityId, Map<String, Object> record) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityId);
        return fill(new DynamicObject(type), record);
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject fill(DynamicObject entity, Map<String, Object> record) {
        DynamicObjectType type = entity.getDataEntityType();
        for (Map.Entry<String, Object> field : record.entrySet()) {
            IDataEntityProperty property = type == null ? null : type.getProperty(field.getKey());
            if (property instanceof EntryProp) {
                DynamicObjectCollection rows = entity.getDynamicObjectCollection(field.getKey());
                for (Object row : (List<Object>) field.getValue()) {
                    fill(rows.addNew(), (Map<String, Object>) row);
                }
            } else if (property != null) {
                entity.set(field.getKey(), ((DynamicProperty) property).convert(field.getValue()));
            } else {
                entity.set(field.getKey(), field.getValue());
            }
        }
        return entity;
    }

    private static Map<String, Object> toRecord(DynamicObject entity) {
        Map<String, Object> record = new LinkedHashMap<>();
        entity.getValueMap().forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                List<Map<String, Object>> rows = new ArrayList<>();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(toRecord(row)));
                record.put(key, rows);
            } else if (value instanceof DynamicObject) {
                record.put(key, ((DynamicObject) value).getPkValue());
            } else {
                record.put(key, value instanceof Date ? new Date(((Date) value).getTime()) : value);
            }
        });
        return record;
    }
}
