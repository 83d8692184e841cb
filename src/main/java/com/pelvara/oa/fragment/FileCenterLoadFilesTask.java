package com.pelvara.oa.fragment;

import android.os.AsyncTask;

import com.pelvara.oa.FileCenterActivity;

/**
 * First load of MyFileCenterFragment: shows the progress dialog and asks the server for the newest files.
 */
public class FileCenterLoadFilesTask extends AsyncTask<Void, Void, Void> {

    private final MyFileCenterFragment fragment;

    public FileCenterLoadFilesTask(MyFileCenterFragment fragment, FileCenterActivity activity) {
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
