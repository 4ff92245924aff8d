/*
 * Overrides the property-change and before-operation events only to delegate to the base form
 * plugin, so it adds no behaviour of its own.
 */
package kd.wtc.wtbs.formplugin.web;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public final class NumberCheckPlugin extends AbstractFormPlugin {

    @Override
    public void propertyChanged(PropertyChangedArgs changedArgs) {
        super.propertyChanged(changedArgs);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
    }

}
