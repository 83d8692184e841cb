package com.bin.david.form.annotation;

/**
 * Stand-in for ColumnType of the SmartTable library, which no registry serves: whether a field is a column of its
 * own or a list whose elements give the columns.
 */
public enum ColumnType {
    Own, ArrayChild
}
