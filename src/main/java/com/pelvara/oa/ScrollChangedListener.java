/*
 * Swaps the title between the generic user-info text and the person's name according to how far
 * the header has scrolled.
 */
package com.pelvara.oa;

import com.pelvara.uicomp.widget.SrollableLinearLayout.ScrollableLayout;

/**
 * Once UserContactDetailActivity's header has scrolled away, the title shows the person's name.
 */
class ScrollChangedListener implements ScrollableLayout.OnScrollChangedListener {
    private final UserContactDetailActivity activity;

    ScrollChangedListener(UserContactDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollChanged(int y, int oldY, int maxY) {
        if (activity.titleText == null) {
            return;
        }
        // The name shows only at or past the end of the scroll range with a user loaded; a maxY of
        // zero keeps the generic title.
        if (maxY > 0 && y >= maxY && activity.user != null) {
            activity.titleText.setText(activity.user.getFullname());
        } else {
            activity.titleText.setText(R.string.title_user_info);
        }
    }
}
