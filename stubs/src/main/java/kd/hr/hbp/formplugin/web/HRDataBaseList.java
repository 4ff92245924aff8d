// Stand-in for the host platform's HRDataBaseList: an HR list plug-in base with the host's default behaviour.
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public class HRDataBaseList extends AbstractListPlugin {
}
