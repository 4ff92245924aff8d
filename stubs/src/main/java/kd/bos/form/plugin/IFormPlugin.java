// Stand-in for the host platform's IFormPlugin: what the view needs of every plug-in.
package kd.bos.form.plugin;

import kd.bos.form.IFormView;

public interface IFormPlugin {

    void setView(IFormView view);
}
