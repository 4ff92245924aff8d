// Stand-in for the host platform's IDataEntityType: the named type of a data entity.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {

    /** The entity or entry name. */
    String getName();
}
