/*
 * Runs Linkify over the text, then replaces every URLSpan in it with a span for the same URL that
 * paints in linkColor without underline, keeping the original range and flags.
 */
package com.pelvara.oa.mail.utils;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.util.Linkify;

/**
 * Linkify with the links drawn in a given colour and without underline.
 */
public class CustomLinkify {

    public static boolean addLinks(Spannable text, int mask, final int linkColor) {
        // When Linkify finds nothing, false is returned and the text is left untouched.
        if (!Linkify.addLinks(text, mask)) {
            return false;
        }
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            // The old span is removed first so two link spans never cover the same range.
            text.removeSpan(span);
            text.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(linkColor);
                    ds.setUnderlineText(false);
                }
            }, start, end, flags);
        }
        return true;
    }
}
