// Stand-in for the host platform's IDataModel: the data of an open form.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public interface IDataModel {

    Object getValue(String key);

    Object getValue(String key, int row);

    /** Sets a field; a field of an entry is set on its first row. Fires propertyChanged outside beginInit/endInit. */
    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    /** Sets a field of a sub-entry row under a row of its entry. */
    void setValue(String key, Object value, int subRow, int parentRow);

    /** Makes a row of an entry current: its sub-entries are the ones read and written. */
    void setEntryCurrentRowIndex(String entryKey, int row);

    /** Deletes every row of an entry (of a sub-entry: under the current entry row). */
    void deleteEntryData(String entryKey);

    /** Sends an entry's rows to the client again. */
    void updateEntryCache(DynamicObjectCollection rows);

    /** Sends the data to the client again. */
    void updateCache();

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    MainEntityType getDataEntityType();

    IDataEntityProperty getProperty(String key);

    /** The live rows of an entry. */
    DynamicObjectCollection getEntryEntity(String entryKey);

    /** Deletes the rows at those indexes. */
    void deleteEntryRows(String entryKey, int[] rows);

    /** Appends new empty rows; returns their indexes. */
    int[] batchCreateNewEntryRow(String entryKey, int count);

    /** Marks the data as changed or not by the user. */
    void setDataChanged(boolean dataChanged);

    /** A variable the data was created with (by a web API, say); null when absent. */
    Object getContextVariable(String name);

    void beginInit();

    void endInit();
}
