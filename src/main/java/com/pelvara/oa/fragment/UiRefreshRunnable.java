/*
 * Supplies ShareListFragment's activity list, its adapter and its reload to the shared
 * FeedResponseRunnable handling, so the base class can apply a server response to this fragment.
 */
package com.pelvara.oa.fragment;

import android.widget.BaseAdapter;

import com.pelvara.oa.dao.Activities;
import com.pelvara.oa.sdk.model.ModelResponse;

import java.util.List;

/**
 * Server answer for ShareListFragment, run on the UI thread.
 */
class UiRefreshRunnable extends FeedResponseRunnable {
    private final ShareListFragment fragment;

    UiRefreshRunnable(ShareListFragment fragment, ModelResponse response) {
        super(fragment, response);
        this.fragment = fragment;
    }

    @Override
    List<Activities> list() {
        // Returns the fragment's own list object, so any change the base class makes lands
        // directly in the fragment's data.
        return fragment.activities;
    }

    @Override
    BaseAdapter adapter() {
        return fragment.activityAdapter;
    }

    @Override
    void reload() {
        fragment.loadData(false, false);
    }
}
