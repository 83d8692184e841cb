/*
 * Adapts FeedResponseRunnable to ActivitiesListFragment by filling the three hooks it declares:
 * the fragment's activities list, its adapter2 and a loadData call with both flags false.
 */
package com.pelvara.oa.fragment;

import android.widget.BaseAdapter;

import com.pelvara.oa.dao.Activities;
import com.pelvara.oa.sdk.model.ModelResponse;

import java.util.List;

/**
 * Server answer for ActivitiesListFragment, run on the UI thread.
 */
class LocalImageLoadTask extends FeedResponseRunnable {
    /**
     * Typed as ActivitiesListFragment so the hooks can read activities and adapter2 directly.
     */
    private final ActivitiesListFragment fragment;

    LocalImageLoadTask(ActivitiesListFragment fragment, ModelResponse response) {
        super(fragment, response);
        this.fragment = fragment;
    }

    @Override
    List<Activities> list() {
        return fragment.activities;
    }

    @Override
    BaseAdapter adapter() {
        return fragment.adapter2;
    }

    @Override
    void reload() {
        fragment.loadData(false, false);
    }
}
