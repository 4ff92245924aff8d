// Stand-in for the host platform's IDataEntityProperty: one named property of an entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    /** The property key. */
    String getName();

    /** The position of the property in its type. */
    int getOrdinal();

    /** The type (entity or entry) the property belongs to. */
    IDataEntityType getParent();
}
