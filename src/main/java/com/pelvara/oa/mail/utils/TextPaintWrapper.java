/*
 * Bundles text with a color and a background resource ID.
 */
package com.pelvara.oa.mail.utils;

public class TextPaintWrapper {
    public CharSequence charSequence;
    public int color;
    public int backgroundResID;
}
