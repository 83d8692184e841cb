package com.baidu.mapapi.map;

/**
 * Stand-in for Stroke of the Baidu map SDK, which no registry serves: the outline of a circle.
 */
public class Stroke {
    public final int strokeWidth;
    public final int color;

    public Stroke(int strokeWidth, int color) {
        this.strokeWidth = strokeWidth;
        this.color = color;
    }
}
