/*
 * Turns a message into changes on MyFileCenterFragment: what 2 shows msg.obj as an error toast, or
 * a default text when it is null. Any other what hands msg.obj to addFiles as a file list, passing
 * true only when what is 1.
 */
package com.pelvara.oa.fragment;

import android.os.Handler;
import android.os.Message;

import com.pelvara.oa.dao.MyFile;

import java.util.List;

/**
 * Applies a page of files to MyFileCenterFragment on the UI thread (see FileCenterListCallback for the codes).
 */
public class MessageHandler extends Handler {

    private final MyFileCenterFragment fragment;

    public MessageHandler(MyFileCenterFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        // Messages arriving after the fragment is detached, or before its adapter exists, are
        // dropped and leave the dialog showing.
        if (fragment.getActivity() == null || fragment.adapter == null) {
            return;
        }
        // Both loading indicators are cleared before the result is applied, whichever branch
        // follows.
        fragment.dismissProgressDialog();
        fragment.pullToRefreshList.onRefreshComplete();
        if (msg.what == 2) {
            fragment.showToast(msg.obj != null ? (String) msg.obj : "加载失败");
        } else {
            fragment.addFiles(msg.what == 1, (List<MyFile>) msg.obj);
        }
    }
}
