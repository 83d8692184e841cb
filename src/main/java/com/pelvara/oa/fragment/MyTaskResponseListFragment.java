/*
 * Gives SlidingDrawerBasicFragment two tabs, TaskMyRespBackLogListFragment and
 * TaskMyRespCompleteListFragment, and leaves view creation to it.
 */
package com.pelvara.oa.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 我负责的任务列表
 */
public class MyTaskResponseListFragment extends SlidingDrawerBasicFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Tags and classes pair by index, and both arrays are set before the base onCreateView
        // runs.
        tabTags = new String[] {"TaskMyRespBackLogListFragment","TaskMyRespCompleteListFragment"};
        tabClasses = new Class[] {TaskMyRespBackLogListFragment.class, TaskMyRespCompleteListFragment.class};
        return super.onCreateView(inflater, container, savedInstanceState);

    }
}
