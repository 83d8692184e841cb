package com.alibaba.alimeeting.uisdk.common;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment{

    /**
     * handle the back press
     *
     * @return true if handled
     */
    public boolean handleBackPressed() {
        // Returning false by default lets the activity fall back to normal back handling.
        return false;
    }
}
