package com.bin.david.form.data.format;

/**
 * Stand-in for IFormat of the SmartTable library, which no registry serves: the text of a cell value.
 */
public interface IFormat<T> {
    String format(T t);
}
