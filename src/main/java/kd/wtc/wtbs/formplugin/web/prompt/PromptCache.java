package kd.wtc.wtbs.formplugin.web.prompt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.Tips;
import kd.bos.form.IFormView;

/**
 * 页面提示缓存：每个页面的提示映射、分录提示字段映射、页面配置提示与单控件提示，序列化后存于页面缓存，
 * 同一页面的各次请求共用。
 */
public class PromptCache implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The page cache key the cache is kept under.
     */
    private static final String CACHE_KEY = "wtc_prompt_cache";

    private final Map<String, String> promptMap = new HashMap<>();
    private final Map<String, List<String>> entryEntityMap = new HashMap<>();
    private final Map<String, Tips> pageTips = new HashMap<>();
    private final Map<String, String> prompts = new HashMap<>();

    /**
     * The page's cache; a new empty one when nothing is cached yet.
     */
    public static PromptCache get(IFormView view) {
        String cached = view.getPageCache().get(CACHE_KEY);
        if (cached == null) {
            return new PromptCache();
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(cached)))) {
            return (PromptCache) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("unreadable prompt cache", e);
        }
    }

    /**
     * Writes the whole cache back to the page.
     */
    public static void put(IFormView view, PromptCache cache) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(cache);
        } catch (IOException e) {
            throw new IllegalStateException("prompt cache not writable", e);
        }
        view.getPageCache().put(CACHE_KEY, Base64.getEncoder().encodeToString(bytes.toByteArray()));
    }

    /**
     * The cached prompt of one control, or null.
     */
    public static String getPrompt(IFormView view, String controlKey) {
        return get(view).prompts.get(controlKey);
    }

    /**
     * Caches the prompt of one control, apart from the prompt map.
     */
    public static void put(IFormView view, String controlKey, String prompt) {
        PromptCache cache = get(view);
        cache.prompts.put(controlKey, prompt);
        put(view, cache);
    }

    /**
     * Control key to prompt.
     */
    public Map<String, String> getPromptMap() {
        return promptMap;
    }

    /**
     * Entry key to the keys of its columns that take tips.
     */
    public Map<String, List<String>> getEntryEntityMap() {
        return entryEntityMap;
    }

    /**
     * Control key to the tip designed in the layout.
     */
    public Map<String, Tips> getPageTips() {
        return pageTips;
    }
}
