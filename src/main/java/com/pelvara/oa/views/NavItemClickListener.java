package com.pelvara.oa.views;

import android.view.View;

import com.pelvara.oa.dao.Organization;

/**
 * A tap on an entry of the department path (its tag is the organization) goes to the listener.
 */
public class NavItemClickListener implements View.OnClickListener {

    private final DepNavView view;

    public NavItemClickListener(DepNavView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.mNavOnClickListener != null) {
            view.mNavOnClickListener.onNavItemClick((Organization) v.getTag());
        }
    }
}
