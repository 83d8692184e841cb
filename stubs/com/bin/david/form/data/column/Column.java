package com.bin.david.form.data.column;

import com.bin.david.form.data.format.IFormat;
import com.bin.david.form.data.format.count.ICountFormat;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Column of the SmartTable library, which no registry serves: a column, read from the rows by a field
 * path such as "userWorkload.userName", or a header over child columns.
 */
public class Column<T> {
    private final String columnName;
    private final String fieldName;
    private final List<Column> children;
    private boolean fixed;
    private boolean autoCount;
    private IFormat<T> format;
    private ICountFormat<T, ?> countFormat;

    public Column(String columnName, String fieldName) {
        this.columnName = columnName;
        this.fieldName = fieldName;
        this.children = Collections.emptyList();
    }

    public Column(String columnName, Column... children) {
        this.columnName = columnName;
        this.fieldName = null;
        this.children = Arrays.asList(children);
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public void setAutoCount(boolean autoCount) {
        this.autoCount = autoCount;
    }

    public void setCountFormat(ICountFormat<T, ?> countFormat) {
        this.countFormat = countFormat;
    }

    public IFormat<T> getFormat() {
        return format;
    }
}
