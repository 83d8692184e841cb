package com.bin.david.form.data;

/**
 * Stand-in for CellInfo of the SmartTable library, which no registry serves: one cell of the content.
 */
public class CellInfo {
    public int row;
}
