package kd.wtc.wtbs.common;

import kd.bos.dataentity.resource.ResManager;

/**
 * 多语言文本桥：默认文本、资源标识与资源工程，按当前语言加载文本。
 */
public class MultiLangEnumBridge {

    private final String description;
    private final String resourceId;
    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceId, String systemType) {
        this.description = description;
        this.resourceId = resourceId;
        this.systemType = systemType;
    }

    /**
     * The text in the current language, with the arguments put into its placeholders.
     */
    public String loadKDString(Object... params) {
        return ResManager.loadKDString(description, resourceId, systemType, params);
    }

    /**
     * The text in the current language.
     */
    public String loadKDString() {
        return ResManager.loadKDString(description, resourceId, systemType, new Object[0]);
    }
}
