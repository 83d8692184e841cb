package com.bin.david.form.data.format.bg;

/**
 * Stand-in for BaseCellBackgroundFormat of the SmartTable library, which no registry serves.
 */
public abstract class BaseCellBackgroundFormat<T> implements ICellBackgroundFormat<T> {
}
