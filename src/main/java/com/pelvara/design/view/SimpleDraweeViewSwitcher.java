/*
 * Loads each new image into whichever of the two children is hidden and then switches to it, so
 * the old image stays on screen until the switch. Both setters build a Uri and go through
 * showImage. findDraweeView searches the hidden child depth-first for the first SimpleDraweeView.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Switcher between two views that each hold a SimpleDraweeView (made by the factory): setting an
 * image loads it into the hidden view and switches to it.
 */
public class SimpleDraweeViewSwitcher extends ViewSwitcher {

    public SimpleDraweeViewSwitcher(Context context) {
        super(context);
    }

    public SimpleDraweeViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        showImage(Uri.parse(url));
    }

    public void setImageResource(int resId) {
        // A res-scheme URI with the resource id as its path, the form Fresco reads as a drawable
        // resource.
        showImage(new Uri.Builder().scheme("res").path(String.valueOf(resId)).build());
    }

    private void showImage(Uri uri) {
        // The next view is the hidden child. If it holds no SimpleDraweeView the switch still
        // happens, and it shows whatever the child already had.
        SimpleDraweeView image = findDraweeView(getNextView());
        if (image != null) {
            image.setImageURI(uri);
        }
        showNext();
    }

    private static SimpleDraweeView findDraweeView(View view) {
        if (view instanceof SimpleDraweeView) {
            return (SimpleDraweeView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SimpleDraweeView found = findDraweeView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
