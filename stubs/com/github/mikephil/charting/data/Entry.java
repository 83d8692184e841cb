// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// charts keep the data set on them and draw nothing.
package com.github.mikephil.charting.data;

/**
 * One value of a chart: its x position and y value, with optional attached data.
 */
public class Entry {

    private float x = 0f;
    private float y = 0f;
    private Object data = null;

    public Entry() {
    }

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Entry(float x, float y, Object data) {
        this(x, y);
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
