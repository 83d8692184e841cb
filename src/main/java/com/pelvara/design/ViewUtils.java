package com.pelvara.design;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

/**
 * View helpers.
 */
public class ViewUtils {

    /**
     * Puts the drawable at the right of the text view (the selection mark of a card), keeping the
     * other compound drawables.
     */
    public static void setCompoundDrawable(TextView textView, @DrawableRes int resId) {
        Drawable drawable = ContextCompat.getDrawable(textView.getContext(), resId);
        Drawable[] drawables = textView.getCompoundDrawables();
        textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3]);
    }

}
