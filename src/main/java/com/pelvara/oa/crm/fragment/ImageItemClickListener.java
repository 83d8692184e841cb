/*
 * A click opens the current mode's sort drop-down below the content divider. It looks up that
 * mode's ModeState first.
 */
package com.pelvara.oa.crm.fragment;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The sort tab of the header opens the sort drop-down of the current mode.
 */
class ImageItemClickListener implements View.OnClickListener {
    private final CustomerFragment fragment;
    private final Drawable icon;

    ImageItemClickListener(CustomerFragment fragment, Drawable icon) {
        this.fragment = fragment;
        this.icon = icon;
    }

    @Override
    public void onClick(View v) {
        ModeState state = fragment.modeStates.get(fragment.mode);
        // A mode with no header state ignores the click, leaving the icon and drop-down as they
        // were.
        if (state != null) {
            // The right drawable becomes updateTimeIcon. ModeDrawableListener puts back
            // updateTimeIconSelected once the drop-down closes.
            fragment.updateTimeView.setCompoundDrawables(icon, null, fragment.updateTimeIcon, null);
            state.funnelController.show(fragment.contentDividerView);
        }
    }
}
