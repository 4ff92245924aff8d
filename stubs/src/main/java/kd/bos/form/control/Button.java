// Stand-in for the host platform's Button: a button; clicking it runs its operation, if it has one.
package kd.bos.form.control;

public class Button extends Control {
}
