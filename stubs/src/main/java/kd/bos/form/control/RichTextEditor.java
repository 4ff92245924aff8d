// Stand-in for the host platform's RichTextEditor: a rich text editor control; keeps its text, which the client may edit.
package kd.bos.form.control;

public class RichTextEditor extends Control {

    public void setText(String text) {
        state().put("text", text);
    }

    public String getText() {
        return (String) state().get("text");
    }
}
