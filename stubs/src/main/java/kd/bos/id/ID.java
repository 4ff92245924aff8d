// Stand-in for the host platform's ID: new unique ids.
package kd.bos.id;

import kd.bos.orm.MemoryStore;

public final class ID {

    private ID() {
    }

    public static long genLongId() {
        return MemoryStore.newId();
    }
}
