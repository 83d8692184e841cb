package com.bin.david.form.data.format.bg;

/**
 * Stand-in for BaseBackgroundFormat of the SmartTable library, which no registry serves: one background colour.
 */
public class BaseBackgroundFormat {
    private final int backgroundColor;

    public BaseBackgroundFormat(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
