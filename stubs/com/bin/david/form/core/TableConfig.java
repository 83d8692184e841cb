/*
 * Each setter only stores its value and returns this for chaining; no getter reads any of them
 * back and nothing here draws, whereas the library's SmartTable draws the table from these
 * settings.
 */
package com.bin.david.form.core;

import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.bg.BaseBackgroundFormat;
import com.bin.david.form.data.format.bg.ICellBackgroundFormat;

/**
 * Stand-in for TableConfig of the SmartTable library, which no registry serves: how a SmartTable looks.
 */
public class TableConfig {
    private boolean showXSequence = true;
    private boolean showYSequence = true;
    private boolean showTableTitle = true;
    private int verticalPadding = 10;
    private BaseBackgroundFormat columnTitleBackground;
    private BaseBackgroundFormat countBackground;
    private ICellBackgroundFormat<CellInfo> contentCellBackgroundFormat;
    private ICellBackgroundFormat<Column> columnCellBackgroundFormat;
    private ICellBackgroundFormat<Column> countBgCellFormat;

    public TableConfig setShowXSequence(boolean showXSequence) {
        this.showXSequence = showXSequence;
        return this;
    }

    public TableConfig setShowYSequence(boolean showYSequence) {
        this.showYSequence = showYSequence;
        return this;
    }

    public TableConfig setShowTableTitle(boolean showTableTitle) {
        this.showTableTitle = showTableTitle;
        return this;
    }

    public TableConfig setVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
        return this;
    }

    public TableConfig setColumnTitleBackground(BaseBackgroundFormat background) {
        this.columnTitleBackground = background;
        return this;
    }

    public TableConfig setCountBackground(BaseBackgroundFormat background) {
        this.countBackground = background;
        return this;
    }

    public TableConfig setContentCellBackgroundFormat(ICellBackgroundFormat<CellInfo> format) {
        this.contentCellBackgroundFormat = format;
        return this;
    }

    public TableConfig setColumnCellBackgroundFormat(ICellBackgroundFormat<Column> format) {
        this.columnCellBackgroundFormat = format;
        return this;
    }

    public TableConfig setCountBgCellFormat(ICellBackgroundFormat<Column> format) {
        this.countBgCellFormat = format;
        return this;
    }
}
