/*
 * Reads the current user's cached feed rows of one type from the local DAO in the background. On
 * the UI thread it either shows those rows or swaps the content for the loading view. Either way
 * it then calls refreshFeed for the first page. The type string given to execute is kept in a
 * field, so onPostExecute can pass it on.
 */
package com.pelvara.oa.fragment;

import android.os.AsyncTask;
import android.view.View;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.dao.ContactFeedList;
import com.pelvara.oa.dao.ContactFeedListDao;
import com.pelvara.oa.model.ContactFeedListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the cached feed of the chosen type first, then asks the server for the first page (the
 * total count comes with it). The server answer tells errors only when nothing was cached.
 */
class LoadCountTask extends AsyncTask<String, Void, List<ContactFeedListModel>> {
    private final ContactFeedListFragment fragment;
    /**
     * Set in doInBackground and read in onPostExecute, so it is valid only after the background
     * step has run.
     */
    private String type;

    LoadCountTask(ContactFeedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected List<ContactFeedListModel> doInBackground(String... params) {
        // execute must be given the type as its first argument; without one this line throws.
        type = params[0];
        List<ContactFeedListModel> result = new ArrayList<>();
        // Without a user or context the cache is skipped, and the empty list leads to the loading
        // view plus a server request.
        if (fragment.user == null || fragment.context == null) {
            return result;
        }
        try {
            ContactFeedListDao dao = PelvaraOAApplication.getDaoSession(fragment.context).getContactFeedListDao();
            // Rows must match both the user's id in Record_id and the type. A runtime failure here
            // is logged, and the task returns the empty list.
            List<ContactFeedList> rows = dao.queryBuilder()
                    .where(ContactFeedListDao.Properties.Record_id.eq(fragment.user.getUserId()), ContactFeedListDao.Properties.Type.eq(type))
                    .list();
            result.addAll(ContactFeedListModel.convertContactFeedListModelList(rows));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<ContactFeedListModel> list) {
        if (fragment.getActivity() == null || fragment.contentContainer == null) {
            return;
        }
        // Cached rows show at once; with none, the content stays hidden behind the loading view
        // until the server answers.
        if (!list.isEmpty()) {
            fragment.showFeeds(list);
        } else {
            fragment.contentContainer.setVisibility(View.GONE);
            fragment.loadingView.setVisibility(View.VISIBLE);
        }
        // Runs in both branches; the flag is true exactly when no cached rows were shown.
        fragment.refreshFeed(list.isEmpty(), type, "0");
    }
}
