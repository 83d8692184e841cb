package com.bin.david.form.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bin.david.form.data.table.TableData;

import java.util.List;

/**
 * Stand-in for SmartTable of the SmartTable library, which no registry serves: a plain view that keeps the table
 * data set on it (rows added later are appended to it) and draws nothing.
 */
public class SmartTable<T> extends View {
    private final TableConfig config = new TableConfig();
    private TableData<T> tableData;

    public SmartTable(Context context) {
        super(context);
    }

    public SmartTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TableConfig getConfig() {
        return config;
    }

    public void setTableData(TableData<T> tableData) {
        this.tableData = tableData;
    }

    public TableData<T> getTableData() {
        return tableData;
    }

    /**
     * Appends rows, at the foot or at the head of the table.
     */
    public void addData(List<T> t, boolean isFoot) {
        if (tableData == null || t == null) {
            return;
        }
        if (isFoot) {
            tableData.getT().addAll(t);
        } else {
            tableData.getT().addAll(0, t);
        }
        invalidate();
    }
}
