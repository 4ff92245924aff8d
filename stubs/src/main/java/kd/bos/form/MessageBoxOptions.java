// Stand-in for the host platform's MessageBoxOptions: the buttons a message box offers.
package kd.bos.form;

public enum MessageBoxOptions {
    OK, OKCancel, YesNo, YesNoCancel
}
