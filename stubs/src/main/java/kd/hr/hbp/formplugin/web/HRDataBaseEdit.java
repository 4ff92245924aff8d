// Stand-in for the host platform's HRDataBaseEdit: an HR form plug-in base with the host's default behaviour.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDataBaseEdit extends AbstractFormPlugin {

    protected void show(String... keys) {
        getView().setVisible(Boolean.TRUE, keys);
    }

    protected void hide(String... keys) {
        getView().setVisible(Boolean.FALSE, keys);
    }
}
