// Stand-in for the host platform's AbstractTreeListPlugin: the base of tree list plug-ins.
package kd.bos.list.plugin;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin {
}
