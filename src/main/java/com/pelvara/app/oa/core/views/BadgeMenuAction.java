/*
 * Controls a menu item view that carries a badge. bindView finds the badge views inside the given
 * root and hides the badge. Every show, hide and set method does nothing until bindView has run. A
 * click listener can be set before or after binding.
 */
package com.pelvara.app.oa.core.views;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.internal.DoNotStrip;
import com.pelvara.app.oa.R;

@DoNotStrip
public class BadgeMenuAction {
    private View rootView;
    private TextView badgeText;
    private FrameLayout badgeLayout;
    private View.OnClickListener clickListener;

    /**
     * rootView must contain tv_badge and badge_layout. A click listener stored before binding is
     * attached here.
     */
    public void bindView(View rootView) {
        this.rootView = rootView;
        ImageView imageView = rootView.findViewById(R.id.iv_icon);
        badgeText = rootView.findViewById(R.id.tv_badge);
        badgeLayout = rootView.findViewById(R.id.badge_layout);
        badgeLayout.setVisibility(View.GONE);
        if (clickListener != null) {
            rootView.setOnClickListener(clickListener);
        }
    }

    public void showBadge() {
        if (rootView != null) {
            badgeLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideBadge() {
        if (rootView != null) {
            badgeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the badge visible and shows the count as decimal text, so 0 still displays "0".
     */
    public void setBadgeCount(int count) {
        if (rootView != null) {
            showBadge();
            badgeText.setText(String.valueOf(count));
        }
    }
    public void setBadgeText(String text) {
        if (rootView != null) {
            showBadge();
            badgeText.setText(text);
        }
    }

    /**
     * The listener is stored so that a later bindView can attach it.
     */
    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        if(rootView != null)
            rootView.setOnClickListener(listener);
    }
}
