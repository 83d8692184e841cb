/*
 * doInBackground does nothing, so the task only defers the request to onPostExecute on the UI
 * thread. There the fragment asks for its file list again if it is still attached.
 */
package com.pelvara.oa.fragment;

import android.os.AsyncTask;

import com.pelvara.oa.FileChooseActivity;

/**
 * Pull-down of MyFileCenterChooseFragment: asks the server for the newest files again.
 */
public class RefreshFilesTask extends AsyncTask<Void, Void, Void> {

    private final MyFileCenterChooseFragment fragment;

    public RefreshFilesTask(MyFileCenterChooseFragment fragment, FileChooseActivity activity) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // A fragment detached in the meantime sends no request.
        if (fragment.getActivity() != null) {
            fragment.requestFileList();
        }
    }
}
