// Stand-in for the host platform's DataEntityPropertyCollection: the ordered properties of a type, found by name.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

    private static final long serialVersionUID = 1L;

    public DataEntityPropertyCollection(Collection<IDataEntityProperty> properties) {
        super(properties);
    }

    /** The property of that name, or null; "x_id" names the id of basedata field x. */
    public IDataEntityProperty get(String name) {
        return stream().filter(p -> p.getName().equals(name) || p instanceof BasedataProp && name.equals(p.getName() + "_id"))
            .findFirst().orElse(null);
    }
}
