package com.handmark.pulltorefresh.library.utils;

/**
 * Stand-in: the look of the refresh indicator (the stand-in shows a text line for both).
 */
public enum AnimationStyle {
    ROTATE,
    FLIP
}
