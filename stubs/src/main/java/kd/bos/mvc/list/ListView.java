// Stand-in for the host platform's ListView: lists the stored records of a bill form; rows can be selected and opened.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.BillList;
import kd.bos.entity.property.EntryProp;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListGridView;
import kd.bos.list.ListOperationColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.FormConfig;
import kd.bos.mvc.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {

    private List<DynamicObject> rows = new ArrayList<>();
    private List<IListColumn> columns = new ArrayList<>();
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    private final Map<Object, Map<String, Object>> operationCells = new LinkedHashMap<>();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private ListSelectedRow currentSelectedRow;

    public ListView(FormShowParameter showParameter, FormConfig config, FormView parent) {
        super(showParameter, config, parent);
    }

    @Override
    protected List<String> pluginClassNames() {
        return config.getListPlugins();
    }

    /** Makes the columns, then lists the stored records that meet the list's filters; the show parameter's rows start selected. */
    @Override
    protected void loadData() {
        model.createNewData();
        createColumns();
        config.getList("filterColumns").forEach(field -> filterColumns.add(new FilterColumn(field, null)));
        FilterContainerInitArgs init = new FilterContainerInitArgs(filterColumns);
        fireList(plugin -> plugin.filterContainerInit(init));
        listRows();
        if (((ListShowParameter) showParameter).getSelectedRows() != null) {
            select(((ListShowParameter) showParameter).getSelectedRows());
        }
    }

    /** Lists the records that meet the show parameter's filters, the filter panel's values and the plug-ins' filters. */
    private void listRows() {
        ListFilterParameter parameterFilter = ((ListShowParameter) showParameter).getListFilterParameter();
        List<QFilter> filters = new ArrayList<>(parameterFilter == null ? List.of() : parameterFilter.getQFilters());
        filterColumns.stream().filter(column -> column.getDefaultValue() != null)
            .forEach(column -> filters.add(new QFilter(column.getFieldName(), "=", column.getDefaultValue())));
        SetFilterEvent event = new SetFilterEvent();
        fireList(plugin -> plugin.setFilter(event));
        filters.addAll(event.getQFilters());
        filters.addAll(event.getCustomQFilters());
        // Rows come from the in-memory store, filtered in Java by each QFilter's test; the
        // platform's list reads its rows from the database instead.
        rows = MemoryStore.query(getEntityId(), filters.toArray(new QFilter[0]));
        if (event.getOrderBy() != null) {
            rows.sort(order(event.getOrderBy()));
        }
        packageOperationColumns();
    }

    /** The order of "field desc,field2" (ascending unless desc). */
    @SuppressWarnings("unchecked")
    private static Comparator<DynamicObject> order(String orderBy) {
        Comparator<DynamicObject> order = (a, b) -> 0;
        for (String part : orderBy.split(",")) {
            String[] fieldAndWay = part.trim().split("\\s+");
            Comparator<DynamicObject> byField = Comparator.comparing(row -> (Comparable<Object>) row.get(fieldAndWay[0]),
                Comparator.nullsFirst(Comparator.naturalOrder()));
            order = order.thenComparing(fieldAndWay.length > 1 && "desc".equalsIgnoreCase(fieldAndWay[1]) ? byField.reversed() : byField);
        }
        return order;
    }

    /** Packages each row's operation columns (one link per column, its key) and keeps the links left visible. */
    private void packageOperationColumns() {
        operationCells.clear();
        for (DynamicObject row : rows) {
            for (IListColumn column : columns) {
                if (column instanceof ListOperationColumn) {
                    String key = ((ListOperationColumn) column).getKey();
                    List<OperationColItem> items = new ArrayList<>(List.of(new OperationColItem(key)));
                    PackageDataEvent event = new PackageDataEvent(new ColumnDesc(key), row, items);
                    fireList(plugin -> plugin.packageData(event));
                    operationCells.computeIfAbsent(row.getPkValue(), k -> new LinkedHashMap<>()).put(key,
                        items.stream().filter(OperationColItem::isVisible).map(OperationColItem::getOperationKey).collect(Collectors.toList()));
                }
            }
        }
    }

    private void fireList(Consumer<AbstractListPlugin> event) {
        fire(plugin -> {
            if (plugin instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) plugin);
            }
        });
    }

    @Override
    public void refresh() {
        listRows();
    }

    /** Client action: opens the lookup of a filter-panel field ("attfile.id": the field's basedata), with the plug-ins' filters. */
    public void openFilterF7(String fieldName) {
        BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(fieldName);
        fireList(plugin -> plugin.filterContainerBeforeF7Select(event));
        BasedataProp field = (BasedataProp) model.getProperty(fieldName.split("\\.")[0]);
        ListShowParameter lookup = ShowFormHelper.createShowListForm(field.getBaseEntityId(), true);
        lookup.setListFilterParameter(new ListFilterParameter(event.getCustomQFilters(), null));
        showForm(lookup);
    }

    /** Shows the result of an operation under its name. */
    public void showOperationResult(OperationResult result, String operationName) {
        addMessage(result.isSuccess() ? "tip" : "error", operationName);
    }

    @Override
    protected ListSelectedRowCollection selectedData() {
        ListSelectedRowCollection data = new ListSelectedRowCollection();
        data.addAll(selectedRows);
        return data;
    }

    /**
     * The columns of the metadata's "listColumns" (a key that is no field is an operation column),
     * else one per header field; plug-ins may replace them in beforeCreateListColumns.
     */
    private void createColumns() {
        List<String> keys = config.getList("listColumns");
        if (keys.isEmpty()) {
            model.getDataEntityType().getProperties().stream().filter(field -> !(field instanceof EntryProp))
                .forEach(field -> columns.add(column(new ListColumn(), field.getName())));
        }
        keys.forEach(key -> columns.add(column(model.getProperty(key) == null ? new ListOperationColumn() : new ListColumn(), key)));
        BeforeCreateListColumnsArgs args = new BeforeCreateListColumnsArgs(this, columns);
        fire(plugin -> {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).beforeCreateListColumns(args);
            }
        });
        columns = args.getListColumns();
    }

    private ListColumn column(ListColumn column, String key) {
        column.setKey(key);
        column.setView(this);
        return column;
    }

    /** The columns the list shows. */
    public List<IListColumn> getListColumns() {
        return columns;
    }

    /** A list has its grid and its bill list only. */
    @Override
    protected Control createControl(String key) {
        if (!"gridview".equals(key) && !"billlistap".equals(key)) {
            return null;
        }
        Control grid = "gridview".equals(key) ? new ListGridView() : new BillList();
        grid.setKey(key);
        grid.setView(this);
        return grid;
    }

    @Override
    public String getBillFormId() {
        return ((ListShowParameter) showParameter).getBillFormId();
    }

    @Override
    public String getEntityId() {
        return config.getEntityId();
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** Client action: selects the rows with those primary keys. */
    public void select(Object... pkIds) {
        selectedRows.clear();
        for (DynamicObject row : rows) {
            if (Arrays.stream(pkIds).anyMatch(pk -> QFilter.same(pk, row.getPkValue()))) {
                selectedRows.add(toSelectedRow(row));
            }
        }
    }

    /** Client action: the lookup list's OK returns the selected rows to the parent and closes. */
    public void returnSelectedRows() {
        ListSelectedRowCollection returned = new ListSelectedRowCollection();
        returned.addAll(selectedRows);
        returnDataToParent(returned);
        close();
    }

    /** Client action: clicks the hyperlink of a field in a row; unless a plug-in cancels, the row opens. */
    public void clickHyperLink(String fieldName, int rowIndex) {
        DynamicObject row = rows.get(rowIndex);
        currentSelectedRow = toSelectedRow(row);
        HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(this, fieldName, rowIndex, toSelectedRow(row)));
        fire(plugin -> {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).billListHyperLinkClick(args);
            }
        });
        if (!args.isCancel()) {
            openRow(row.getPkValue());
        }
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return currentSelectedRow;
    }

    /** Client action: opens a row's bill form in edit status, unless beforeShowBill cancels. */
    public void openRow(Object pkId) {
        rows.stream().filter(row -> QFilter.same(pkId, row.getPkValue())).findFirst()
            .ifPresent(row -> currentSelectedRow = toSelectedRow(row));
        showBill(pkId, OperationStatus.EDIT, BillOperationStatus.EDIT);
    }

    /** Opens the bill form of a record (a new one without a pk), unless beforeShowBill cancels. */
    private void showBill(Object pkId, OperationStatus status, BillOperationStatus billStatus) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(getBillFormId());
        parameter.setPkId(pkId);
        parameter.setStatus(status);
        parameter.setBillStatus(billStatus);
        BeforeShowBillFormEvent event = new BeforeShowBillFormEvent(this, parameter);
        fire(plugin -> {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).beforeShowBill(event);
            }
        });
        if (!event.isCancel()) {
            showForm(parameter);
        }
    }

    /** A list's operations: new opens a new bill, delete removes the selected records, refresh lists again, others run on the selected records. */
    @Override
    protected void execute(String operationKey, OperationResult result) {
        if ("new".equals(operationKey)) {
            showBill(null, OperationStatus.ADDNEW, BillOperationStatus.ADDNEW);
        } else if ("delete".equals(operationKey)) {
            selectedRows.forEach(row -> MemoryStore.delete(getEntityId(), row.getPrimaryKeyValue()));
            selectedRows.clear();
            listRows();
        } else if ("refresh".equals(operationKey)) {
            listRows();
        } else {
            for (ListSelectedRow row : selectedRows) {
                DynamicObject record = MemoryStore.load(getEntityId(), row.getPrimaryKeyValue());
                if (record != null && applyOperation(operationKey, record)) {
                    MemoryStore.save(getEntityId(), record);
                }
            }
        }
        // Every operation is reported as successful here, even when no row is selected or no
        // record changes; the platform's operations can report failure, for example when
        // validation fails.
        result.setSuccess(true);
    }

    private static ListSelectedRow toSelectedRow(DynamicObject row) {
        ListSelectedRow selected = new ListSelectedRow(row.getPkValue());
        selected.setName(row.containsProperty("name") ? row.getString("name") : null);
        return selected;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> snapshot() {
        Map<String, Object> snapshot = super.snapshot();
        snapshot.remove("data");
        snapshot.put("columns", columns.stream().map(column -> ((Control) column).getKey()).collect(Collectors.toList()));
        Map<String, Object> filterValues = new LinkedHashMap<>();
        filterColumns.forEach(column -> filterValues.put(column.getFieldName(), plain(column.getDefaultValue())));
        snapshot.put("filterColumns", filterValues);
        List<Object> shownRows = new ArrayList<>();
        for (DynamicObject row : rows) {
            Map<String, Object> shown = (Map<String, Object>) plain(row);
            shown.putAll(operationCells.getOrDefault(row.getPkValue(), Map.of()));
            shownRows.add(shown);
        }
        snapshot.put("rows", shownRows);
        snapshot.put("selected", Arrays.asList(selectedRows.getPrimaryKeyValues()));
        return snapshot;
    }
}
