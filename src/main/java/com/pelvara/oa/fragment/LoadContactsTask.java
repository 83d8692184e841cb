/*
 * Shows the fragment's progress bar and runs ContactNavigationFragment.queryItems in the
 * background. On the UI thread it stores the result in the fragment's items and passes it to
 * updateList.
 */
package com.pelvara.oa.fragment;

import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a department's sub-departments and members off the UI thread and shows them.
 */
public class LoadContactsTask extends AsyncTask<Void, Void, List<Object>> {

    private final ContactNavigationFragment fragment;

    public LoadContactsTask(ContactNavigationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        // The bar is shown only when the fragment has one.
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected List<Object> doInBackground(Void... params) {
        return ContactNavigationFragment.queryItems(fragment);
    }

    @Override
    protected void onPostExecute(List<Object> result) {
        // A detached fragment or a missing adapter drops the result and leaves the progress bar as
        // it is.
        if (fragment.getActivity() == null || fragment.adapter == null) {
            return;
        }
        fragment.progressBar.setVisibility(View.GONE);
        // A null result becomes an empty list, so updateList receives a list in every case.
        fragment.items = result != null ? result : new ArrayList<Object>();
        fragment.updateList(fragment.items);
    }
}
