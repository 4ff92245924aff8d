// Stand-in for the host platform's FormMetadata: a form's layout items, built from forms/<id>.json.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.Tips;
import kd.bos.metadata.filter.FilterContainerAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.list.ListColumnAp;
import kd.bos.mvc.FormConfig;

public class FormMetadata {

    private final FormAp rootAp;
    private final List<ControlAp<?>> items = new ArrayList<>();

    private FormMetadata(FormAp rootAp) {
        this.rootAp = rootAp;
    }

    /**
     * Stand-in runtime: the layout of a form. Fields become FieldAps and entries EntryAps; the
     * metadata's "tips" (key to text) are their designed tips, and a "filtercontainerap" tip adds
     * the filter panel. Bill and base forms also get a list layout, one column per header field,
     * with the tips of "listTips".
     */
    public static FormMetadata of(FormConfig config) {
        boolean bill = "bill".equals(config.getKind()) || "base".equals(config.getKind());
        FormMetadata form = new FormMetadata(bill ? new BillFormAp() : new FormAp());
        JSONObject tips = config.getJSONObject("tips");
        addFields(form.items, config.getFields(), tips);
        if (tips.containsKey("filtercontainerap")) {
            FilterContainerAp filter = new FilterContainerAp();
            filter.setKey("filtercontainerap");
            filter.setCtlTips(tips(tips.getString("filtercontainerap")));
            form.items.add(filter);
        }
        if (bill) {
            FormMetadata listMeta = new FormMetadata(new FormAp());
            JSONObject listTips = config.getJSONObject("listTips");
            for (Map.Entry<String, Object> field : config.getFields().entrySet()) {
                if (!(field.getValue() instanceof JSONObject)) {
                    ListColumnAp column = new ListColumnAp();
                    column.setKey(field.getKey());
                    column.setListFieldId(field.getKey());
                    column.setCtlTips(tips(listTips.getString(field.getKey())));
                    listMeta.items.add(column);
                }
            }
            ((BillFormAp) form.rootAp).setListMeta(listMeta);
        }
        return form;
    }

    private static void addFields(List<ControlAp<?>> items, JSONObject fields, JSONObject tips) {
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            if (field.getValue() instanceof JSONObject) {
                EntryAp entry = new EntryAp();
                entry.setKey(field.getKey());
                items.add(entry);
                addFields(items, (JSONObject) field.getValue(), tips);
            } else {
                FieldAp ap = new FieldAp();
                ap.setKey(field.getKey());
                ap.setCtlTips(tips(tips.getString(field.getKey())));
                items.add(ap);
            }
        }
    }

    private static Tips tips(String text) {
        if (text == null) {
            return null;
        }
        Tips tips = new Tips();
        tips.setType("text");
        tips.setContent(new LocaleString(text));
        return tips;
    }

    public FormAp getRootAp() {
        return rootAp;
    }

    public List<ControlAp<?>> getItems() {
        return items;
    }
}
