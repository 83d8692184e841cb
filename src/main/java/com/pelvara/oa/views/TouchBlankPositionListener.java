package com.pelvara.oa.views;

/**
 * Told when a touch on a MyGridView is released over empty space; the result is the touch's.
 */
public interface TouchBlankPositionListener {

    boolean onBlankTouched();
}
