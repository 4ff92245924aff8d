package kd.wtc.wtbs.formplugin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.orm.MemoryStore;

/** Test helper: fills the store from a JSON file under src/test/resources/data and sets the current user. */
public final class TestData {

    private TestData() {
    }

    /** Empties the store, loads data/&lt;name&gt;.json (entity id to records) and makes user 1001 of org 100000 current. */
    @SuppressWarnings("unchecked")
    public static void load(String name) {
        MemoryStore.clear();
        try (InputStream in = TestData.class.getClassLoader().getResourceAsStream("data/" + name + ".json")) {
            MemoryStore.load((Map<String, List<Map<String, Object>>>) (Map<?, ?>) JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        RequestContext context = new RequestContext();
        context.setCurrUserId(1001L);
        context.setUserName("test user");
        context.setOrgId(100000L);
        RequestContext.set(context);
    }
}
