// Stand-in for the host platform's Label: a text label.
package kd.bos.form.control;

public class Label extends Control {

    public void setText(String text) {
        state().put("text", text);
    }
}
