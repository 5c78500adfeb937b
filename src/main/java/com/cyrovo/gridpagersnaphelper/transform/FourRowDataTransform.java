/*
 * Converts an item's row-major position within a page of a four-row grid into its column-major
 * position, page by page; the column count comes from the constructor.
 */
package com.cyrovo.gridpagersnaphelper.transform;

/**
 * 将横向排序的数据转为 4 x N的排序
 */
public class FourRowDataTransform<T> extends AbsRowDataTransform<T> {
    private static final int ROW = 4;

    public FourRowDataTransform(int column) {
        super(ROW, column);
    }

    @Override
    protected int transformIndex(int index, int column, int row) {
        // Every branch works out to row * iColumn + iRow. With 3 columns and 4 rows, index 5 is
        // page 0, row 1, column 2, giving 9, and index 13 gives 4 + 12 = 16.
        int size = column * row;
        int pageIndex = index / size;
        int dataIndex = index % size;
        int iRow = dataIndex / column;
        int iColumn = dataIndex % column;

        int transformIndex;
        if (iColumn == 0) {
            transformIndex = iRow;
        } else if (iColumn == 1) {
            transformIndex = row + iRow;
        } else if (iColumn == 2) {
            transformIndex = row * 2 + iRow;
        } else {
            transformIndex = row * iColumn + iRow;
        }

        return transformIndex + pageIndex * size;
    }

}
