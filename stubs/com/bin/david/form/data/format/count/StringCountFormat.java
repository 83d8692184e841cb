package com.bin.david.form.data.format.count;

import com.bin.david.form.data.column.Column;

import java.util.List;

/**
 * Stand-in for StringCountFormat of the SmartTable library, which no registry serves: the count of a text column
 * is the number of its non-empty values.
 */
public class StringCountFormat<T> implements ICountFormat<T, String> {
    private final Column<T> column;

    public StringCountFormat(Column<T> column) {
        this.column = column;
    }

    @Override
    public String format(Column<T> column, List<T> list) {
        int count = 0;
        for (T value : list) {
            if (value != null && value.toString().length() > 0) {
                count++;
            }
        }
        return String.valueOf(count);
    }
}
