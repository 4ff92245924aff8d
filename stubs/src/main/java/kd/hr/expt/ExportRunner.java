// Stand-in runtime: the host's HR export of an entity's records, through the export plug-ins of its metadata ("exportPlugins").
package kd.hr.expt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.mvc.FormConfig;
import kd.bos.orm.MemoryStore;
import kd.hr.expt.common.plugin.AfterQueryDataEventArgs;
import kd.hr.expt.common.plugin.BeforeWriteDataEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;

public final class ExportRunner {

    private ExportRunner() {
    }

    /**
     * Queries the records, lets the plug-ins see them, builds one template row per record (per
     * entry row when a column is a field of an entry) with a cell (key, val as text; dates as
     * yyyy-MM-dd) per column, lets the plug-ins see the rows and gives them as they are written.
     */
    public static List<Map<Integer, Map<String, Object>>> export(String entityId, List<String> columns) {
        List<HRExportPlugin> plugins = new ArrayList<>();
        for (String className : FormConfig.get(entityId).getList("exportPlugins")) {
            try {
                plugins.add((HRExportPlugin) Class.forName(className).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create the export plug-in " + className, e);
            }
        }
        ConcurrentHashMap<String, Object> customParams = new ConcurrentHashMap<>();
        List<DynamicObject> records = MemoryStore.query(entityId);
        AfterQueryDataEventArgs afterQuery = new AfterQueryDataEventArgs(records, customParams);
        plugins.forEach(plugin -> plugin.afterQueryData(afterQuery));
        List<Map<Integer, Map<String, Object>>> rows = new ArrayList<>();
        for (DynamicObject record : records) {
            String entry = entryOf(record, columns);
            List<DynamicObject> entryRows = entry == null || record.getDynamicObjectCollection(entry).isEmpty()
                ? Collections.singletonList(null) : record.getDynamicObjectCollection(entry);
            for (DynamicObject entryRow : entryRows) {
                Map<Integer, Map<String, Object>> row = new LinkedHashMap<>();
                for (int i = 0; i < columns.size(); i++) {
                    String key = columns.get(i);
                    boolean inEntry = entryRow != null && entryRow.getDataEntityType().getProperty(key.split("\\.")[0]) != null;
                    Map<String, Object> cell = new LinkedHashMap<>();
                    cell.put("key", key);
                    cell.put("val", text(inEntry ? entryRow.get(key) : record.get(key)));
                    row.put(i, cell);
                }
                rows.add(row);
            }
        }
        BeforeWriteDataEventArgs beforeWrite = new BeforeWriteDataEventArgs(rows, customParams);
        plugins.forEach(plugin -> plugin.beforeWriteData(beforeWrite));
        return rows;
    }

    /** The entry of the record that holds a column's field; null when every column is a header field. */
    private static String entryOf(DynamicObject record, List<String> columns) {
        for (IDataEntityProperty property : record.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp && columns.stream().anyMatch(column ->
                ((EntryProp) property).getDynamicCollectionItemPropertyType().getProperty(column.split("\\.")[0]) != null)) {
                return property.getName();
            }
        }
        return null;
    }

    private static String text(Object value) {
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        return value == null ? null : String.valueOf(value);
    }
}
