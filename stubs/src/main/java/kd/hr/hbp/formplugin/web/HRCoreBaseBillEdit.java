// Stand-in for the host platform's HRCoreBaseBillEdit: an HR form plug-in base with the host's default behaviour.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRCoreBaseBillEdit extends AbstractFormPlugin {
}
