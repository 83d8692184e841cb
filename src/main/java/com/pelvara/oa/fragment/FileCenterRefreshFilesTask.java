/*
 * Defers a full reload of the file list to onPostExecute, where
 * MyFileCenterFragment.requestFileList sends it; the background step does nothing.
 */
package com.pelvara.oa.fragment;

import android.os.AsyncTask;

import com.pelvara.oa.FileCenterActivity;

/**
 * Pull-down of MyFileCenterFragment: asks the server for the newest files again.
 */
public class FileCenterRefreshFilesTask extends AsyncTask<Void, Void, Void> {

    private final MyFileCenterFragment fragment;

    public FileCenterRefreshFilesTask(MyFileCenterFragment fragment, FileCenterActivity activity) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // A fragment no longer attached to an activity makes no request.
        if (fragment.getActivity() != null) {
            fragment.requestFileList();
        }
    }
}
