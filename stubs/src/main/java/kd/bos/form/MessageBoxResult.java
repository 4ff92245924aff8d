// Stand-in for the host platform's MessageBoxResult: the button that closed a message box.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, Cancel, OK
}
