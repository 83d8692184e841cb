package com.handmark.pulltorefresh.library.utils;

/**
 * Stand-in (the handmark pull-to-refresh library is not served): which ends of the view
 * refresh when pulled.
 */
public enum Mode {
    DISABLED,
    PULL_FROM_START,
    PULL_FROM_END,
    BOTH;

    public boolean permitsPullFromStart() {
        return this == PULL_FROM_START || this == BOTH;
    }

    public boolean permitsPullFromEnd() {
        return this == PULL_FROM_END || this == BOTH;
    }
}
