package com.pelvara.oa.crm.fragment;

import android.graphics.drawable.Drawable;

import com.pelvara.oa.crm.controller.SaleFunnelController;

/**
 * Puts the arrow of the sort tab back once its drop-down closes.
 */
class ModeDrawableListener extends SaleFunnelController.Listener {
    private final CustomerFragment fragment;
    private final Drawable icon;

    ModeDrawableListener(CustomerFragment fragment, Drawable icon) {
        this.fragment = fragment;
        this.icon = icon;
    }

    @Override
    public void onDismiss() {
        fragment.updateTimeView.setCompoundDrawables(icon, null, fragment.updateTimeIconSelected, null);
    }
}
