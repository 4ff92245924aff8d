/*
 * Holds one page of records together with the total page count. Both are set once in the
 * constructor and never change.
 */
package kd.wtc.wtbs.common.model;

import java.util.List;

/**
 * 分页结果：一页的记录与总页数
 */
public class Page<T> {

    private final List<T> listRecords;
    private final int totalPage;

    /**
     * Keeps the list reference as passed, without copying it.
     */
    public Page(List<T> listRecords, int totalPage) {
        this.listRecords = listRecords;
        this.totalPage = totalPage;
    }

    public List<T> getListRecords() {
        return listRecords;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
