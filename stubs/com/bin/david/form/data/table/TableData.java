package com.bin.david.form.data.table;

import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.title.ITitleDrawFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for TableData of the SmartTable library, which no registry serves: the rows and columns of a table.
 */
public class TableData<T> {
    private final String tableName;
    private final List<T> t;
    private final List<Column> columns;
    private final ITitleDrawFormat titleDrawFormat;
    private boolean showCount;

    public TableData(String tableName, List<T> t, List<Column> columns, ITitleDrawFormat titleDrawFormat) {
        this.tableName = tableName;
        this.t = new ArrayList<>(t);
        this.columns = columns;
        this.titleDrawFormat = titleDrawFormat;
    }

    public List<T> getT() {
        return t;
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }
}
