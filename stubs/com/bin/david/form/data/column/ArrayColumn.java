package com.bin.david.form.data.column;

/**
 * Stand-in for ArrayColumn of the SmartTable library, which no registry serves: a column whose field path runs
 * through a list, giving one line per list element.
 */
public class ArrayColumn<T> extends Column<T> {
    public ArrayColumn(String columnName, String fieldName) {
        super(columnName, fieldName);
    }
}
