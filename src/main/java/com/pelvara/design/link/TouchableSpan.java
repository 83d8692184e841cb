/*
 * Draws and clicks one Link inside styled text. The color is fixed at construction, taken from the
 * Link or, when that is 0, from the theme's link builder style. updateDrawState applies this color
 * with the Link's underline and typeface, and paints a translucent background of the same color
 * while the public highlighted flag is true. onClick forwards the link text to the Link's listener
 * and later clears TouchableMovementMethod.suppressClick.
 */
package com.pelvara.design.link;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;

import com.pelvara.lib.design.R;

public class TouchableSpan extends ClickableSpan {
    private final Link link;
    private int linkColor;
    public boolean highlighted = false;

    /**
     * Creates a span for the given link, using its color or the theme's default.
     *
     * @param context   context used to resolve the theme color
     * @param smartLink link shown by this span
     */
    public TouchableSpan(Context context, Link smartLink) {

        this.link = smartLink;

        // If not set will be the theme value
        if (smartLink.getColor() == 0) {
            this.linkColor = resolveDefaultColor(context);
        } else {
            this.linkColor = smartLink.getColor();
        }
    }

    private int resolveDefaultColor(@NonNull Context context) {
        // Resolves linkBuilderStyle to a style resource and reads defaultLinkColor from it,
        // falling back to Link.defaultLinkColor; the TypedArray is recycled before returning.
        TypedArray typedArray = obtainThemeAttributes(context, R.attr.linkBuilderStyle, R.styleable.LinkBuilder);
        int attrDefaultLinkColor = typedArray.getColor(R.styleable.LinkBuilder_defaultLinkColor, Link.defaultLinkColor);
        typedArray.recycle();

        return attrDefaultLinkColor;
    }

    protected static TypedArray obtainThemeAttributes(@NonNull Context context, int style, int[] attrs) {
        TypedValue styleId = new TypedValue();
        context.getTheme().resolveAttribute(style, styleId, true);
        return context.obtainStyledAttributes(styleId.resourceId, attrs);
    }

    public int applyAlpha(@ColorInt int color, @FloatRange(from = 0f, to = 1f) float factor) {
        // Scales only the alpha channel and keeps RGB: with factor 0.2, alpha 255 becomes 51 and
        // alpha 128 becomes round(25.6) = 26.
        return Color.argb(Math.round(factor * Color.alpha(color)), Color.red(color), Color.green(color), Color.blue(color));
    }

    @Override
    public void onClick(View widget) {
        if (link.getOnClickListener() != null) {
            link.getOnClickListener().onLinkClick(link.getText());
        }
        // The Handler binds to the calling thread's Looper, so onClick must run on a thread that
        // has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TouchableMovementMethod.suppressClick = false;
            }
        }, 500);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(link.isUnderlined());
        ds.setColor(linkColor);

        // Highlight behind the text
        ds.bgColor = ((highlighted) ? applyAlpha(linkColor, link.getAlpha()) : Color.TRANSPARENT);

        ds.setTypeface(link.getTypeface());
    }
}
