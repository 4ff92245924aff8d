// Stand-in for the host platform's ListOperationColumn: a list column of operation links.
package kd.bos.list;

public class ListOperationColumn extends ListColumn {
}
