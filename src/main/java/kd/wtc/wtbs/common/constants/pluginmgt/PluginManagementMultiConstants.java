/*
 * Loads plug-in management texts in the current language, each from its own resource key in the
 * common project. They are the titles for adding, editing and viewing interface and plug-in
 * records, plus one save error.
 */
package kd.wtc.wtbs.common.constants.pluginmgt;

import kd.bos.dataentity.resource.ResManager;

/**
 * 插件管理多语言文本；查看与修改标题中 {0} 为记录名称
 */
public final class PluginManagementMultiConstants {

    private static final String PROJECT = "wtc-wtbs-common";

    private PluginManagementMultiConstants() {
    }

    /**
     * The add titles take no placeholder, unlike the edit and view titles.
     */
    public static String saveInterface() {
        return ResManager.loadKDString("新增接口信息", "PluginManagementMultiConstants_0", PROJECT);
    }

    public static String savePlugin() {
        return ResManager.loadKDString("新增插件信息", "PluginManagementMultiConstants_1", PROJECT);
    }

    public static String editInterface() {
        // No argument is passed here, so filling {0} with the record name is left to the caller.
        return ResManager.loadKDString("修改接口信息 - {0}", "PluginManagementMultiConstants_2", PROJECT);
    }

    public static String editPlugin() {
        return ResManager.loadKDString("修改插件信息 - {0}", "PluginManagementMultiConstants_3", PROJECT);
    }

    public static String viewInterface() {
        return ResManager.loadKDString("查看接口信息 - {0}", "PluginManagementMultiConstants_4", PROJECT);
    }

    public static String viewPlugin() {
        return ResManager.loadKDString("查看插件信息 - {0}", "PluginManagementMultiConstants_5", PROJECT);
    }

    /**
     * The error when a plug-in is saved without the interface it implements.
     */
    public static String deleteInterface() {
        return ResManager.loadKDString("插件实现接口不能为空。", "PluginManagementMultiConstants_6", PROJECT);
    }
}
