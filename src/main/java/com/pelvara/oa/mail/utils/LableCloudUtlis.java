package com.pelvara.oa.mail.utils;

import android.text.TextPaint;

/**
 * Measures the labels of the address cloud.
 */
public class LableCloudUtlis {

    /**
     * The width of the text drawn with the paint, in pixels, rounded up.
     */
    public static int getFontWidth(TextPaint paint, String text) {
        return text == null ? 0 : (int) Math.ceil(paint.measureText(text));
    }
}
