/*
 * Describes one clickable link for a TouchableSpan: what to match (literal text, a regex Pattern
 * or a character range), how to draw it (color, highlight alpha, underline, typeface) and what to
 * call on click. Setters return the same instance so they can be chained after a constructor, and
 * setText clears any Pattern.
 */
package com.pelvara.design.link;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.regex.Pattern;

public class Link {
    /**
     * Fallback color that TouchableSpan uses when the theme defines no default link color.
     */
    public static final int defaultLinkColor = Color.parseColor("#33B5E5");
    private String rawText;
    private String text;
    private String tag;
    private Pattern pattern;
    private int rangeStart;
    private int rangeEnd;
    private boolean rangeSet = false;
    /**
     * Zero means unset, and TouchableSpan then resolves a theme color, so an explicit color value
     * of 0 cannot be told apart from unset.
     */
    private int color = 0;
    /**
     * TouchableSpan multiplies this into the link color's alpha for the highlight background; an
     * opaque alpha of 255 becomes 51.
     */
    private float alpha = 0.2f;
    private boolean underlined = true;
    private Typeface typeface = Typeface.DEFAULT;

    /**
     * Declares no methods; it is only stored and copied here.
     */
    public interface OnLongClickListener {
    }

    public interface OnClickListener {
        void onLinkClick(String text);
    }

    private OnClickListener onClickListener = null;
    private OnLongClickListener onLongClickListener = null;

    public String getTag() {
        return tag;
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public int getRangeEnd() {
        return rangeEnd;
    }

    public float getAlpha() {
        return alpha;
    }

    public OnLongClickListener getOnLongClickListener() {
        return onLongClickListener;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public String getRawText() {
        return rawText;
    }

    public int getRangeStart() {
        return rangeStart;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public boolean isRangeSet() {
        return rangeSet;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public Link setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    public Link setText(String text) {
        this.text = text;
        this.pattern = null;
        return this;
    }

    public Link setColor(int color) {
        this.color = color;
        return this;
    }

    public Link setUnderlined(boolean underlined) {
        this.underlined = underlined;
        return this;
    }

    public Link(String text) {
        this.text = text;
        this.pattern = null;
    }

    /**
     * Leaves text null, so TouchableSpan.onClick passes null to the listener for a pattern-built
     * link.
     */
    public Link(Pattern pattern) {
        this.pattern = pattern;
        this.text = null;
    }

    public Link(int rangeStart, int rangeEnd) {
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.rangeSet = true;
    }

    /**
     * Copies the style fields, the match fields and both listeners, but not rangeStart, rangeEnd
     * or rangeSet, so a copy of a range link has rangeSet false.
     */
    public Link(Link baseLink) {
        this.text = baseLink.getText();
        this.rawText = baseLink.getRawText();
        this.tag = baseLink.getTag();
        this.pattern = baseLink.getPattern();
        this.onClickListener = baseLink.getOnClickListener();
        this.onLongClickListener = baseLink.getOnLongClickListener();

        this.color = baseLink.getColor();
        this.alpha = baseLink.getAlpha();
        this.underlined = baseLink.isUnderlined();

        this.typeface = baseLink.getTypeface();
    }
}
