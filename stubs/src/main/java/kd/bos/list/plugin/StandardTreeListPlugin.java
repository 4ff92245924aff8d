// Stand-in for the host platform's StandardTreeListPlugin: the standard tree list plug-in base.
package kd.bos.list.plugin;

public class StandardTreeListPlugin extends AbstractTreeListPlugin {
}
