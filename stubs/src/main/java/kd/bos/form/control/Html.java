// Stand-in for the host platform's Html: shows rich text.
package kd.bos.form.control;

public class Html extends Control {

    /** Sets the shown content (the host's own spelling). */
    public void setConent(String content) {
        state().put("content", content);
    }
}
