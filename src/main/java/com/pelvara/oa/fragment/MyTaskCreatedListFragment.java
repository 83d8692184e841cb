/*
 * Gives SlidingDrawerBasicFragment two tabs, TaskMyCreatedBackLogListFragment and
 * TaskMyCreatedCompleteListFragment, and leaves view creation to it.
 */
package com.pelvara.oa.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 我创建的任务列表
 */
public class MyTaskCreatedListFragment extends SlidingDrawerBasicFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Tags and classes pair by index, and both arrays are set before the base onCreateView
        // runs.
        tabTags = new String[] {"TaskMyCreatedBackLogListFragment","TaskMyCreatedCompleteListFragment"};
        tabClasses = new Class[] {TaskMyCreatedBackLogListFragment.class,TaskMyCreatedCompleteListFragment.class};
        return super.onCreateView(inflater, container, savedInstanceState);

    }
}
