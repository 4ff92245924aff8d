// Stand-in for the host platform's DB: hands out new ids from the in-memory store.
package kd.bos.db;

import kd.bos.orm.MemoryStore;

public final class DB {

    private DB() {
    }

    /** A new id, unique across entities. */
    public static long genGlobalLongId() {
        return MemoryStore.newId();
    }
}
