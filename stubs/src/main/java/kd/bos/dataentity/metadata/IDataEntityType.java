// Stand-in for the host platform's IDataEntityType: the named type of a data entity.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {

    /** The entity or entry name. */
    String getName();

    /** The properties of the type, in order. */
    DataEntityPropertyCollection getProperties();
}
