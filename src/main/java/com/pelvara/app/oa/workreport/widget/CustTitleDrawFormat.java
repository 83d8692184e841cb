/*
 * Title draw format that stores a fixed width, which the base fragment passes in pixels, and a
 * flag for drawing the background.
 */
package com.pelvara.app.oa.workreport.widget;

import com.bin.david.form.data.format.title.ITitleDrawFormat;

public class CustTitleDrawFormat implements ITitleDrawFormat {
    private int width;
    private boolean drawBg;

    public CustTitleDrawFormat(int width) {
        this.width = width;
    }

    public void setDrawBg(boolean drawBg) {
        this.drawBg = drawBg;
    }
}
