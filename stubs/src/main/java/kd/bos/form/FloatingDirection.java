// Stand-in for the host platform's FloatingDirection: where a floating form opens.
package kd.bos.form;

public enum FloatingDirection {
    RightCenter, LeftCenter, Center
}
