package com.cyrovo.gridpagersnaphelper.transform;

/**
 * Base of the grid-pager data transforms: a page holds row x column items, and a subclass maps
 * an item's index in row-major order to its place in the order the pager lays items out.
 */
public abstract class AbsRowDataTransform<T> {
    protected final int row;
    protected final int column;

    public AbsRowDataTransform(int row, int column) {
        this.row = row;
        this.column = column;
    }

    protected abstract int transformIndex(int index, int column, int row);
}
