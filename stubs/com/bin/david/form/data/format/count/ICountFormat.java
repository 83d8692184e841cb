package com.bin.david.form.data.format.count;

import com.bin.david.form.data.column.Column;

import java.util.List;

/**
 * Stand-in for ICountFormat of the SmartTable library, which no registry serves: the text of a column's count row,
 * from the column and its values.
 */
public interface ICountFormat<T, N> {
    String format(Column<T> column, List<T> list);
}
