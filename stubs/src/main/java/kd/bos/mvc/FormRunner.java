// Stand-in runtime: the runner that does the host's part; runs a JSON script of client steps and prints a snapshot after each.
package kd.bos.mvc;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.threads.ThreadPools;
import kd.hr.expt.ExportRunner;
import kd.bos.orm.MemoryStore;

public final class FormRunner {

    private FormView root;
    /** The rows of the export the last step ran; null when it ran none. */
    private List<Map<Integer, Map<String, Object>>> exportRows;

    private FormRunner() {
    }

    /** Runs the script at args[0] (default stubs/run.json). */
    public static void main(String[] args) throws IOException {
        String path = args.length > 0 ? args[0] : "stubs/run.json";
        run(JSON.parseObject(Files.readString(Path.of(path), StandardCharsets.UTF_8), Feature.OrderedField), System.out);
    }

    /** Loads the script's user and data, then runs its steps, printing one snapshot per step. */
    @SuppressWarnings("unchecked")
    public static void run(JSONObject script, PrintStream out) {
        JSONObject user = script.getJSONObject("user");
        if (user != null) {
            RequestContext context = new RequestContext();
            context.setCurrUserId(user.getLongValue("id"));
            context.setUserName(user.getString("name"));
            if (user.containsKey("client")) {
                context.setClient(user.getString("client"));
            }
            context.setOrgId(user.getLongValue("org"));
            RequestContext.set(context);
        }
        JSONObject data = script.getJSONObject("data");
        if (data != null) {
            MemoryStore.load((Map<String, List<Map<String, Object>>>) (Map<?, ?>) data);
        }
        FormRunner runner = new FormRunner();
        JSONArray steps = script.getJSONArray("steps");
        for (int i = 0; i < steps.size(); i++) {
            JSONObject step = steps.getJSONObject(i);
            Map<String, Object> snapshot = new LinkedHashMap<>();
            snapshot.put("step", i);
            snapshot.put("action", step);
            FormView target = runner.top();
            // time passes between the client's actions: the background work started so far has run
            ThreadPools.awaitIdle();
            try {
                if (runner.root != null) {
                    runner.root.beginRequest();
                }
                runner.step(step);
            } catch (RuntimeException e) {
                snapshot.put("error", e.toString());
            }
            if (runner.exportRows != null) {
                snapshot.put("exportRows", runner.exportRows);
                runner.exportRows = null;
            } else if (target == null && runner.root != null && runner.root.isClosed()) {
                snapshot.putAll(runner.root.snapshot());
            } else if (target != null && target.isClosed()) {
                snapshot.putAll(target.snapshot());
            } else if (runner.top() != null) {
                snapshot.putAll(runner.top().snapshot());
            }
            out.println(JSON.toJSONString(snapshot, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteNonStringKeyAsString,
                SerializerFeature.DisableCircularReferenceDetect));
        }
    }

    /** The top-most open view; null once every form is closed. */
    private FormView top() {
        return root == null || root.isClosed() ? null : root.getTopView();
    }

    private void step(JSONObject step) {
        FormView top = step.containsKey("target") ? top().getShownIn(step.getString("target")) : top();
        if (step.containsKey("open")) {
            FormShowParameter parameter = FormView.newShowParameter(step.getString("open"));
            if (parameter instanceof BillShowParameter) {
                ((BillShowParameter) parameter).setPkId(step.get("pkId"));
            }
            parameter.setAppId(step.getString("app"));
            if (step.containsKey("status")) {
                parameter.setStatus(OperationStatus.valueOf(step.getString("status")));
                if (parameter instanceof BillShowParameter) {
                    ((BillShowParameter) parameter).setBillStatus(BillOperationStatus.valueOf(step.getString("status")));
                }
            }
            show(top, parameter, step.getJSONObject("params"));
        } else if (step.containsKey("list")) {
            ListShowParameter parameter = new ListShowParameter();
            parameter.setBillFormId(step.getString("list"));
            parameter.setLookUp(step.getBooleanValue("lookUp"));
            show(top, parameter, step.getJSONObject("params"));
        } else if (step.containsKey("select")) {
            ((ListView) top).select(step.getJSONArray("select").toArray());
        } else if (step.containsKey("ok")) {
            ((ListView) top).returnSelectedRows();
        } else if (step.containsKey("openRow")) {
            ((ListView) top).openRow(step.get("openRow"));
        } else if (step.containsKey("link")) {
            ((ListView) top).clickHyperLink(step.getString("link"), step.getIntValue("row"));
        } else if (step.containsKey("set")) {
            if (step.containsKey("row")) {
                top.getModel().setValue(step.getString("set"), step.get("value"), step.getIntValue("row"));
            } else {
                top.getModel().setValue(step.getString("set"), step.get("value"));
            }
        } else if (step.containsKey("item")) {
            top.clickItem(step.getString("item"), step.getString("op"));
        } else if (step.containsKey("detail")) {
            ((BasedataEdit) top.getControl(step.getString("detail"))).viewDetail(step.getIntValue("row"));
        } else if (step.containsKey("filterf7")) {
            ((ListView) top).openFilterF7(step.getString("filterf7"));
        } else if (step.containsKey("confirm")) {
            top.answerConfirm(step.getString("confirm"), MessageBoxResult.valueOf(step.getString("result")));
        } else if (step.containsKey("custom")) {
            top.customEvent(step.getString("custom"), step.getString("event"), step.getString("args"));
        } else if (step.containsKey("rowclick")) {
            ((CardEntry) top.getControl(step.getString("rowclick"))).clickRow(step.getIntValue("row"));
        } else if (step.containsKey("click")) {
            top.getControl(step.getString("click")).click();
        } else if (step.containsKey("do")) {
            top.invokeOperation(step.getString("do"));
        } else if (step.containsKey("export")) {
            exportRows = ExportRunner.export(step.getString("export"), step.getJSONArray("columns").toJavaList(String.class));
        } else if (step.containsKey("richtext")) {
            ((RichTextEditor) top.getControl(step.getString("richtext"))).setText(step.getString("text"));
        } else if (step.containsKey("upload")) {
            ((AttachmentPanel) top.getControl(step.getString("upload"))).upload((List) step.getJSONArray("files").toJavaList(Map.class));
        } else if (step.containsKey("remove")) {
            AttachmentPanel panel = top.getControl(step.getString("remove"));
            panel.removeAttachment((String) panel.getAttachmentData().stream().filter(file -> step.getString("name").equals(file.get("name")))
                .findFirst().orElseThrow().get("uid"));
        } else if (step.containsKey("progress")) {
            ((ProgressBar) top.getControl(step.getString("progress"))).tick();
        } else if (step.containsKey("tab")) {
            ((Tab) top.getControl(step.getString("tab"))).selectTab(step.getString("page"));
        } else if (step.containsKey("close")) {
            top.close();
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /**
     * An entry row as an opener hands it on, Java-serialised as Base64 text: {"serializedRow":
     * "entity.entry", "values": {...}}.
     */
    private static String serializedRow(JSONObject spec) {
        String[] entityAndEntry = spec.getString("serializedRow").split("\\.");
        DynamicObjectType rowType = ((EntryProp) EntityMetadataCache.getDataEntityType(entityAndEntry[0]).getProperty(entityAndEntry[1]))
            .getDynamicCollectionItemPropertyType();
        DynamicObject row = new DynamicObject(rowType);
        spec.getJSONObject("values").forEach((key, value) -> row.set(key, ((DynamicProperty) rowType.getProperty(key)).convert(value)));
        return SerializationUtils.serializeToBase64(row);
    }

    /** The first form opens as the top-level view; later ones are shown from the top-most open view. */
    private void show(FormView top, FormShowParameter parameter, JSONObject params) {
        if (params != null) {
            Map<String, Object> customParams = new LinkedHashMap<>(params);
            customParams.replaceAll((key, value) -> value instanceof JSONObject && ((JSONObject) value).containsKey("serializedRow")
                ? serializedRow((JSONObject) value) : value);
            parameter.setCustomParams(customParams);
        }
        if (top == null) {
            root = FormView.open(parameter);
            if (root == null) {
                throw new IllegalArgumentException("no metadata for " + parameter.getFormId());
            }
        } else {
            top.showForm(parameter);
        }
    }
}
