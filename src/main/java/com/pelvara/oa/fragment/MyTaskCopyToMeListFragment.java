/*
 * Gives SlidingDrawerBasicFragment two tabs, TaskCopyToMeBackLogListFragment and
 * TaskCopyToMeCompleteListFragment, and leaves view creation to it.
 */
package com.pelvara.oa.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 抄送给我的任务列表
 */
public class MyTaskCopyToMeListFragment  extends SlidingDrawerBasicFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Tags and classes pair by index, and both arrays are set before the base onCreateView
        // runs.
        tabTags = new String[] {"TaskCopyToMeBackLogListFragment","MyCompleteListFragment"};
        tabClasses = new Class[] {TaskCopyToMeBackLogListFragment.class,TaskCopyToMeCompleteListFragment.class};
        return super.onCreateView(inflater, container, savedInstanceState);

    }
}
