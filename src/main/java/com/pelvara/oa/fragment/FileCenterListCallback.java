package com.pelvara.oa.fragment;

import android.os.Message;

import com.pelvara.oa.net.MyFileListApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Hands a page of files from the server to MyFileCenterFragment's handler: what 0 replaces the list, what 1
 * appends to it, what 2 reports a failure.
 */
public class FileCenterListCallback implements BasicResponse.APIFinishCallback {

    private final MyFileCenterFragment fragment;
    private final boolean append;

    public FileCenterListCallback(MyFileCenterFragment fragment) {
        this(fragment, false);
    }

    public FileCenterListCallback(MyFileCenterFragment fragment, boolean append) {
        this.fragment = fragment;
        this.append = append;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (response != null && response.status == 0) {
            Message.obtain(fragment.handler, append ? 1 : 0, ((MyFileListApi.MyFileListApiResponse) response).mList).sendToTarget();
        } else {
            Message.obtain(fragment.handler, 2, response != null ? response.msg : null).sendToTarget();
        }
    }
}
