package com.bin.david.form.data.format.count;

import com.bin.david.form.data.column.Column;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Stand-in for DecimalCountFormat of the SmartTable library, which no registry serves: the sum of the column's
 * numeric values, with two decimals.
 */
public class DecimalCountFormat<T> implements ICountFormat<T, Double> {
    @Override
    public String format(Column<T> column, List<T> list) {
        double total = 0;
        for (T value : list) {
            if (value != null) {
                try {
                    total += Double.parseDouble(value.toString());
                } catch (NumberFormatException e) {
                    // not a number: it adds nothing
                }
            }
        }
        return new DecimalFormat("#0.00").format(total);
    }
}
