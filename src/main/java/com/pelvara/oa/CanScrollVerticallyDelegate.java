/*
 * Answers the scrollable layout by asking the fragment of the ViewPager's current page whether it
 * can scroll in the given direction.
 */
package com.pelvara.oa;

import com.pelvara.oa.fragment.BaseFragment;
import com.pelvara.uicomp.widget.SrollableLinearLayout.ScrollableLayout;

/**
 * UserContactDetailActivity's header stays until the page shown can scroll no further up.
 */
class CanScrollVerticallyDelegate implements ScrollableLayout.CanScrollVerticallyDelegate {
    private final UserContactDetailActivity activity;

    CanScrollVerticallyDelegate(UserContactDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        int page = activity.viewPager.getCurrentItem();
        // A page index outside the fragment list, or a null fragment, answers false.
        if (page < 0 || page >= activity.fragments.size()) {
            return false;
        }
        BaseFragment fragment = activity.fragments.get(page);
        return fragment != null && fragment.canScrollUp(direction);
    }
}
