/*
 * Requests the next page of the file centre from onPostExecute, after an empty background step.
 * The request is keyed by the id of the last file shown. The answer is routed through
 * FileCenterListCallback in append mode, so the fragment's handler adds to the list instead of
 * replacing it.
 */
package com.pelvara.oa.fragment;

import android.os.AsyncTask;

import com.pelvara.oa.FileCenterActivity;
import com.pelvara.oa.net.MyFileListApi;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.sdk.net.http.PelvaraSyncHttpResponseHandler;

import java.util.HashMap;

/**
 * Pull-up of MyFileCenterFragment: asks the server for the 20 files after the last one shown.
 */
public class FileCenterLoadMoreFilesTask extends AsyncTask<Void, Void, Void> {

    private final MyFileCenterFragment fragment;
    private final String lastRecordId;

    public FileCenterLoadMoreFilesTask(MyFileCenterFragment fragment, FileCenterActivity activity, String lastRecordId) {
        this.fragment = fragment;
        this.lastRecordId = lastRecordId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // No work runs in the background; the task only defers the request to the UI thread.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // No request is sent once the fragment has left its activity.
        if (fragment.getActivity() == null) {
            return;
        }
        HashMap<String, Object> query = new HashMap<String, Object>();
        query.put(MyFileListApi.LASTRECORDID, lastRecordId);
        query.put(MyFileListApi.PAGESIZE, 20);
        MyFileListApi api = new MyFileListApi(query);
        // The handler binds itself to the api when built and is not kept here; passing true makes
        // the callback post what 1.
        new PelvaraSyncHttpResponseHandler(api, new FileCenterListCallback(fragment, true));
        PelvaraRestClient.execute(api);
    }
}
