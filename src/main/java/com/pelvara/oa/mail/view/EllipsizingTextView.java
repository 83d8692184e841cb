/*
 * Shows message text with a line limit and a coloured suffix, either the ELLIPSIS string when the
 * text was cut or QUOTE when it fits. Every setText call stores the trimmed text in fullText, and
 * resetText rebuilds the shown text from it. resetText measures candidates with StaticLayouts that
 * use the same paint, spacing and a width from getCalculateWidth. The static viewWidth and
 * changeWidth are shared by all instances. Callers set expand, quote and selected mode first and
 * then set the text so the rebuild uses them.
 */
package com.pelvara.oa.mail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.mail.global.GlobalField;

public class EllipsizingTextView extends TextView {

    /**
     * Same value that expandText passes to setMaxLines.
     */
    public static final int MAX_DISPLAY_LINES = 50;
    /**
     * Static, so the first positive width any instance measures in getCalculateWidth is reused by
     * every instance; a value of zero or less means none has been captured yet.
     */
    private static int viewWidth = -1;
    /**
     * Static width taken off in selected mode; setChangeWidth accepts a value only while this is
     * still negative, so the first call from any instance wins.
     */
    private static int changeWidth = -1;
    private boolean isEllipsized;
    private boolean isSetMore;
    private boolean isSetQuote;
    /**
     * When true, resetText builds the cut text with its coloured suffix and onDraw turns off
     * TextView's own end ellipsis; when false, TextView ellipsizes at the end itself.
     */
    private boolean mBlExpand;
    private boolean mQuoted;
    private boolean mSelected;
    /**
     * Cleared by setMaxLines when it rebuilds, so each setEnableSet call arms only one rebuild.
     */
    private boolean mEnableSet;
    private int maxLines;
    private float lineSpacingMultiplier;
    private float lineAdditionalVerticalPadding;


    //省略号
    private static String ELLIPSIS;

    /**
     * Both strings are static and reloaded from resources by every constructor, so all instances
     * share the last values loaded.
     */
    private static String QUOTE;
    /**
     * Trimmed copy of the last text given to setText, or null; rebuilds start from this and not
     * from the shown text, which may have been cut.
     */
    private String fullText;


    public EllipsizingTextView(Context context) {
        super(context);
        // These run after super(), so any maxLines set while the superclass was constructing is
        // reset to -1 here; init then takes the limit back from TextView.
        this.maxLines = -1;
        this.lineSpacingMultiplier = 1.0f;
        this.lineAdditionalVerticalPadding = 0.0f;
        this.mBlExpand = false;
        this.mQuoted = false;
        this.mSelected = false;
        this.isSetMore = false;
        this.isSetQuote = false;
        init(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.maxLines = -1;
        this.lineSpacingMultiplier = 1.0f;
        this.lineAdditionalVerticalPadding = 0.0f;
        this.mBlExpand = false;
        this.mQuoted = false;
        this.mSelected = false;
        this.isSetMore = false;
        this.isSetQuote = false;
        init(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.maxLines = -1;
        this.lineSpacingMultiplier = 1.0f;
        this.lineAdditionalVerticalPadding = 0.0f;
        this.mBlExpand = false;
        this.mQuoted = false;
        this.mSelected = false;
        this.isSetMore = false;
        this.isSetQuote = false;
        init(context);
    }

    private void init(Context context) {
        ELLIPSIS = context.getResources().getString(R.string.view_all);
        QUOTE = context.getResources().getString(R.string.quote);
        this.maxLines = super.getMaxLines();
    }

    public boolean isEllipsized() {
        return isEllipsized;
    }

    /**
     * Keeps its own copy because resetText reads the limit through getMaxLines; it starts as
     * TextView's own limit, Integer.MAX_VALUE when none was given, and -1 for a height in pixels.
     */
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        // Rebuilds only when armed and some text exists, so a limit change never shows the old cut
        // text.
        if (mEnableSet && fullText != null) {
            mEnableSet = false;
            setText(fullText);
        }
    }

    /**
     * Makes the next setMaxLines rebuild the displayed text for the new limit.
     */
    public void setEnableSet() {
        mEnableSet = true;
    }

    public int getMaxLines() {
        return maxLines;
    }

    /**
     * Stores both values so that createWorkingLayout measures lines the same way the real layout
     * does.
     */
    public void setLineSpacing(float lineAdditionalVerticalPadding2, float lineSpacingMultiplier2) {
        lineAdditionalVerticalPadding = lineAdditionalVerticalPadding2;
        lineSpacingMultiplier = lineSpacingMultiplier2;
        super.setLineSpacing(lineAdditionalVerticalPadding2, lineSpacingMultiplier2);
    }

    protected void onTextChanged(CharSequence charSequence, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(charSequence, start, lengthBefore, lengthAfter);
    }

    /**
     * TextView's one-argument setText also ends here, so every text change is saved to fullText
     * and replaced by resetText's result.
     */
    public void setText(CharSequence charSequence, BufferType bufferType) {
        if (charSequence == null) {
            fullText = null;
        } else {
            fullText = charSequence.toString().trim();
        }
        super.setText(resetText(), bufferType);
    }

    protected void onDraw(Canvas canvas) {
        if (mBlExpand) {
            setEllipsize(null);
        } else {
            setEllipsize(TextUtils.TruncateAt.END);
        }
        super.onDraw(canvas);
    }

    /**
     * Builds the displayed text. With a height in pixels instead of lines (-1) the builder stays
     * empty. Collapsed, the full text passes through unchanged. Expanded, text that needs more
     * lines than the limit is cut and ends with ELLIPSIS; text that fits may get QUOTE appended.
     */
    private SpannableStringBuilder resetText() {
        String withEllipsis;
        int lineLimit = getMaxLines();
        String text = fullText;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        isSetMore = false;
        if (lineLimit != -1) {
            if (!mBlExpand) {
                spannableStringBuilder.append(text == null ? "" : text);
            } else {
                // Lays out the text with the suffix attached to test whether the two together go
                // over the limit.
                String fullWithEllipsis = text + ELLIPSIS;
                Layout fullLayout = createWorkingLayout(fullWithEllipsis);
                if (fullLayout.getLineCount() > lineLimit) {
                    markAsMore();
                    int lineCount = fullLayout.getLineCount();
                    // Removes the suffix again, leaving the bare text.
                    String trimmed = fullWithEllipsis.substring(0, fullWithEllipsis.length() - ELLIPSIS.length()).trim();
                    Layout trimmedLayout = createWorkingLayout(trimmed);
                    // If the bare text fills exactly lineLimit lines and only the suffix adds one
                    // more line, all of it is kept; otherwise it is cut at the end of the last
                    // allowed line of the bare layout. Example: limit 3, bare text on 3 lines and
                    // 4 with the suffix, so the whole text goes to the loop to be shortened.
                    String truncated = trimmedLayout.getLineCount() == lineLimit && lineCount - lineLimit == 1 ? trimmed : fullText.substring(0, trimmedLayout.getLineEnd(lineLimit - 1)).trim();
                    // shorten the text until it fits together with the ellipsis
                    while (true) {
                        withEllipsis = truncated + ELLIPSIS;
                        if (createWorkingLayout(withEllipsis).getLineCount() <= lineLimit || truncated.length() < 2) {
                            break;
                        }
                        // Drops two characters per pass until text plus suffix fits or fewer than
                        // two remain; with a limit of 3, a 4-line result means another pass.
                        truncated = truncated.substring(0, truncated.length() - 2).trim();
                    }
                    // The suffix starts right after the cut text, so the span below covers exactly
                    // the suffix.
                    int moreStart = truncated.length();
                    spannableStringBuilder.append(withEllipsis);
                    if (mBlExpand) {
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(GlobalField.themeMode.getId(R.color.color_5F7FAE))), moreStart, truncated.length() + ELLIPSIS.length(), 0);
                    }
                } else {
                    // The text and suffix fit within the limit, so the suffix is dropped and the
                    // whole text is shown.
                    String plainText = fullWithEllipsis.substring(0, fullWithEllipsis.length() - ELLIPSIS.length());
                    if (mQuoted) {
                        markAsQuote();
                        int quoteStart = plainText.length();
                        String quotedText = plainText + QUOTE;
                        spannableStringBuilder.append(quotedText);
                        // Colours only the appended QUOTE, from its first character to the end.
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(GlobalField.themeMode.getId(R.color.color_5F7FAE))), quoteStart, quotedText.length(), 0);
                    } else {
                        spannableStringBuilder.append(plainText);
                    }
                }
            }
        }
        return spannableStringBuilder;
    }

    private Layout createWorkingLayout(String text) {
        // Text width is the calculated width minus left and right padding, never below zero.
        return new StaticLayout(text, getPaint(), Math.max(0, (getCalculateWidth() - getPaddingLeft()) - getPaddingRight()), Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineAdditionalVerticalPadding, false);
    }

    /**
     * Example: viewWidth captured as 600 and changeWidth 80; selected with getWidth 600 gives 520,
     * selected with getWidth 520 gives 520, and not selected gives 600 whatever getWidth is.
     * Before layout getWidth is 0, so viewWidth stays unset and 0 is returned.
     */
    public int getCalculateWidth() {
        int width = super.getWidth();
        if (viewWidth <= 0) {
            viewWidth = width;
        }
        if (!mSelected || width != viewWidth) {
            if (!mSelected) {
                width = viewWidth;
            }
        } else {
            width -= changeWidth;
        }
        return width;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public void setChangeWidth(int width) {
        if (changeWidth < 0) {
            changeWidth = width;
        }
    }

    public void setExpand(boolean expand) {
        mBlExpand = expand;
    }

    public void setQuoted(boolean quoted) {
        mQuoted = quoted;
    }

    public boolean isSetQuote() {
        return isSetQuote;
    }

    public void setSelctedMode(boolean selected) {
        mSelected = selected;
    }

    public boolean isSetMore() {
        return isSetMore;
    }

    /**
     * Pixel width of the suffix as drawn with this view's paint.
     */
    public float getMoreTextLength() {
        return getPaint().measureText(ELLIPSIS);
    }

    /**
     * Raises the limit to 50 and rebuilds; returns true only when expand mode is on and the text
     * is still cut at 50 lines.
     */
    public boolean expandText() {
        setMaxLines(50);
        setText(fullText);
        return isSetMore;
    }

    /**
     * markAsQuote and markAsMore each clear the other flag, so at most one of the two is set.
     */
    private void markAsQuote() {
        isSetQuote = true;
        isSetMore = false;
    }

    public void markAsMore() {
        isSetMore = true;
        isSetQuote = false;
    }

    public void resetMark() {
        isSetMore = false;
        isSetQuote = false;
    }
}
