// Stand-in for the host platform's MobTableRowBuilder: makes an empty row with one value per column.
package kd.bos.form.mcontrol.mobtable;

import java.util.List;

public final class MobTableRowBuilder {

    private MobTableRowBuilder() {
    }

    /** A row with every column empty; the row index is kept as "rowindex". */
    public static MobTableRowData buildTemplateRowData(int rowIndex, List<?> columns) {
        MobTableRowData row = new MobTableRowData();
        row.setValue("rowindex", rowIndex);
        columns.forEach(column -> row.setValue(String.valueOf(column), null));
        return row;
    }
}
