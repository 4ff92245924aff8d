/*
 * Overrides beforeBindData with an empty body, so this form adds nothing before data binding.
 */
package kd.wtc.wtbs.formplugin.web;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

public final class WTCDateRangeFlexFormPlugin extends AbstractFormPlugin {
    @Override
    public void beforeBindData(EventObject e) {

    }
}
