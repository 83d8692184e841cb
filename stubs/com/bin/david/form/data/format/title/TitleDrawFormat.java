package com.bin.david.form.data.format.title;

/**
 * Stand-in for TitleDrawFormat of the SmartTable library, which no registry serves.
 */
public class TitleDrawFormat implements ITitleDrawFormat {
    private boolean drawBg;

    public void setDrawBg(boolean drawBg) {
        this.drawBg = drawBg;
    }
}
