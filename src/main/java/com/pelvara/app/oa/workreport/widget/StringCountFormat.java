/*
 * Count format bound to a column at construction. format returns an empty string for any column
 * and list, so the count row shows no text for columns that use it.
 */
package com.pelvara.app.oa.workreport.widget;

import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.count.ICountFormat;

import java.text.DecimalFormat;
import java.util.List;

public class StringCountFormat<T> implements ICountFormat<T, Double> {
    private Column<T> column;
    private DecimalFormat decimalFormat = new DecimalFormat("#0.00");

    public StringCountFormat(Column<T> column) {
        this.column = column;
    }

    @Override
    public String format(Column<T> column, List<T> list) {
        return "";
    }
}
