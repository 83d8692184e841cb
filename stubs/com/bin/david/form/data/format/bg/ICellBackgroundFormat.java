package com.bin.david.form.data.format.bg;

/**
 * Stand-in for ICellBackgroundFormat of the SmartTable library, which no registry serves: the background colour of
 * a cell.
 */
public interface ICellBackgroundFormat<T> {
    int getBackGroundColor(T t);
}
