package com.pelvara.oa.fragment;

import android.os.AsyncTask;

import com.pelvara.oa.FileChooseActivity;

/**
 * First load of MyFileCenterChooseFragment: shows the progress dialog and asks the server for the newest files.
 */
public class LoadFilesTask extends AsyncTask<Void, Void, Void> {

    private final MyFileCenterChooseFragment fragment;

    public LoadFilesTask(MyFileCenterChooseFragment fragment, FileChooseActivity activity) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        fragment.showProgressDialog();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (fragment.getActivity() != null) {
            fragment.requestFileList();
        }
    }
}
