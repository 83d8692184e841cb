package com.pelvara.oa.fragment;

import android.support.v4.app.Fragment;

import com.pelvara.uicomp.widget.SrollableLinearLayout;

/**
 * Subclasses implement canScrollUp so SrollableLinearLayout can ask whether they still scroll.
 */
public abstract class BaseFragment extends Fragment implements SrollableLinearLayout.ScrollableChild {
}
