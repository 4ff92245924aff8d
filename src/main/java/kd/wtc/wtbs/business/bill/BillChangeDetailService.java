package kd.wtc.wtbs.business.bill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.bill.BillEntryChgDetailVo;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.ImmutableSet;

/**
 * 单据分录变化详情
 */
public final class BillChangeDetailService {

    /**
     * Entry fields that link a change bill's row to its source row rather than hold its data.
     */
    private static final Set<String> LINK_FIELDS = ImmutableSet.of("id", "seq", "entryparent", "entryischangebill", "entrybillno");

    private BillChangeDetailService() {
    }

    /**
     * The fields in which a change bill's entry row differs from the row it was changed from. The
     * view is opened with the custom parameters "billformid" (the change bill's entity),
     * "billpkid" (the change bill) and "entryid" (its row in "entryentity"); the change bill's
     * "parent" is the source bill and the row's "entryparent" the source row. Empty when the
     * bill, the row or its source is missing, or nothing changed.
     */
    public static List<BillEntryChgDetailVo> getBillEntryChgDetailVos(IFormView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        HRBaseServiceHelper billService = new HRBaseServiceHelper(parameter.getCustomParam("billformid"));
        DynamicObject bill = billService.loadSingle(parameter.getCustomParam("billpkid"));
        DynamicObject row = bill == null ? null : findRow(bill, parameter.getCustomParam("entryid"));
        DynamicObject sourceBill = row == null ? null : billService.loadSingle(bill.getLong("parent"));
        DynamicObject sourceRow = sourceBill == null ? null : findRow(sourceBill, row.getLong("entryparent"));
        List<BillEntryChgDetailVo> details = new ArrayList<>();
        if (sourceRow == null) {
            return details;
        }
        for (IDataEntityProperty field : row.getDataEntityType().getProperties()) {
            String key = field.getName();
            Object before = sourceRow.get(key);
            Object after = row.get(key);
            if (!(field instanceof EntryProp) && !LINK_FIELDS.contains(key) && !Objects.equals(text(field, before), text(field, after))) {
                details.add(new BillEntryChgDetailVo(((DynamicProperty) field).getDisplayName().getLocaleValue(),
                    text(field, before), text(field, after)));
            }
        }
        return details;
    }

    private static DynamicObject findRow(DynamicObject bill, Object rowId) {
        return bill.getDynamicObjectCollection("entryentity").stream()
            .filter(row -> Objects.equals(String.valueOf(row.getPkValue()), String.valueOf(rowId))).findFirst().orElse(null);
    }

    /**
     * A value as the user reads it: a record by its name, a combo value by its caption, a time
     * as yyyy-MM-dd HH:mm, a number without trailing zeros; null stays null.
     */
    private static String text(IDataEntityProperty field, Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getString("name");
        }
        if (field instanceof ComboProp) {
            return ((ComboProp) field).getItemByName(value.toString());
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        if (value instanceof Date) {
            return WTCDateUtils.date2Str((Date) value, "yyyy-MM-dd HH:mm");
        }
        return value.toString();
    }
}
