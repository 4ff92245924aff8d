// Stand-in for the host platform's DataEntityState: which properties of a data entity the user changed.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.BitSet;

public class DataEntityState implements Serializable {

    private static final long serialVersionUID = 1L;

    private final BitSet bizChanged = new BitSet();

    /** Marks the property at that position as changed by the user, or not. */
    public void setBizChanged(int ordinal, boolean changed) {
        bizChanged.set(ordinal, changed);
    }

    /** Stand-in runtime: whether any property is changed. */
    public boolean isBizChanged() {
        return !bizChanged.isEmpty();
    }

    /** Stand-in runtime: forgets every change. */
    public void clear() {
        bizChanged.clear();
    }
}
