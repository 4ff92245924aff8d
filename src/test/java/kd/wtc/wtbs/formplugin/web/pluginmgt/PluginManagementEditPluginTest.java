/*
 * Tests the plugin and interface register edit pages. The caption follows status and record name,
 * and classpath is checked and cut down to its last segment as class. Save is cancelled with
 * messages until both the class path and the interface are valid. Interface 301 is loaded before
 * each test, both for the interface field and for the existing-interface page.
 */
package kd.wtc.wtbs.formplugin.web.pluginmgt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.orm.MemoryStore;

class PluginManagementEditPluginTest {

    @BeforeEach
    void loadInterface() {
        MemoryStore.clear();
        MemoryStore.load(Map.of("wtbs_interfaceregister", List.of(Map.of("id", 301L, "name", "Calculation"))));
    }

    private static List<Object> errors(FormView view) {
        return List.of(view.getMessages().stream().map(message -> message.get("text")).toArray());
    }

    @Test
    void registeringAPluginChecksItsClassAndInterfaceThenShowsItSaved() {
        FormView view = FormView.open(FormView.newShowParameter("wtbs_pluginregister"));
        FormShowParameter parameter = view.getFormShowParameter();
        // A new page gets the add caption, and shown form 0 carries a name custom param.
        assertEquals("新增插件信息", parameter.getCaption());
        assertEquals("插件信息", ((Map<?, ?>) view.getShownForms().get(0).get("customParams")).get("name"));

        view.getModel().setValue("name", "Overtime rule");
        // A path with an empty segment is set before the valid one; class becomes OtRule, the part
        // after the last dot.
        view.getModel().setValue("classpath", "kd.wtc..Bad");
        view.getModel().setValue("classpath", "kd.wtc.OtRule");
        assertEquals("OtRule", view.getModel().getValue("class"));
        // Save is cancelled with the format message first and the empty interface message second,
        // even after the valid path was set.
        view.invokeOperation("save");
        assertEquals(List.of("save"), view.getCancelledOperations());
        assertEquals(List.of("类全名格式不正确，请输入如 kd.wtc.Demo 的类全名。", "插件实现接口不能为空。"), errors(view));

        // Once the interface is set, save succeeds, and the page switches to view status with the
        // record name after the caption prefix.
        view.getModel().setValue("interface", 301L);
        view.invokeOperation("save");
        assertEquals(OperationStatus.VIEW, parameter.getStatus());
        assertEquals("查看插件信息 - Overtime rule", parameter.getCaption());
        assertEquals("Overtime rule", view.getModel().getValue("name"));

        // bar_modify moves the page to edit status and changes only the caption prefix.
        view.clickItem("bar_modify", null);
        assertEquals(OperationStatus.EDIT, parameter.getStatus());
        assertEquals("修改插件信息 - Overtime rule", parameter.getCaption());
    }

    @Test
    void existingInterfaceOpensWithItsNameAndABadClassPathStopsTheSave() {
        // Opening interface 301 in edit status puts its name Calculation into the caption.
        BillShowParameter parameter = (BillShowParameter) FormView.newShowParameter("wtbs_interfaceregister");
        parameter.setPkId(301L);
        parameter.setStatus(OperationStatus.EDIT);
        FormView view = FormView.open(parameter);
        assertEquals("修改接口信息 - Calculation", parameter.getCaption());

        // A path starting with a digit is set, then null clears class, and a path with a space
        // still gets the save cancelled.
        view.getModel().setValue("classpath", "1kd.Bad");
        view.getModel().setValue("classpath", null);
        assertNull(view.getModel().getValue("class"));
        view.getModel().setValue("classpath", "kd wtc");
        view.invokeOperation("save");
        assertEquals(List.of("save"), view.getCancelledOperations());
    }
}
