package com.pelvara.oa.fragment;

import android.support.v4.app.Fragment;

/**
 * Subclasses implement canScrollUp so the scrollable header layout of their screen can ask
 * whether they still scroll.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * False by default: a fragment without a scrolling list never holds the header back.
     */
    public boolean canScrollUp(int direction) {
        return false;
    }

    /**
     * A back key the fragment wants to use itself (e.g. to step out of a sub-department); false
     * lets the screen handle it.
     */
    public boolean dispatchBackKey(int keyCode) {
        return false;
    }
}
