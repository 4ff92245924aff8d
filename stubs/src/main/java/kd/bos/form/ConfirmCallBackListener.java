// Stand-in for the host platform's ConfirmCallBackListener: names the plug-in that hears a confirm box close.
package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

public class ConfirmCallBackListener {

    private final String callBackId;
    private final IFormPlugin plugin;

    public ConfirmCallBackListener(String callBackId, IFormPlugin plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public String getCallBackId() {
        return callBackId;
    }

    /** Stand-in runtime: the plug-in to call back. */
    public IFormPlugin getPlugin() {
        return plugin;
    }
}
