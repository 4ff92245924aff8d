// Stand-in for the host platform's ColumnDesc: the description of a list column whose cells are being packaged.
package kd.bos.entity.list.column;

public class ColumnDesc {

    private final String key;

    public ColumnDesc(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
