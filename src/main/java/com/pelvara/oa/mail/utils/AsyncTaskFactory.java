package com.pelvara.oa.mail.utils;

import android.content.Context;

import com.pelvara.oa.mail.global.GlobalField;

/**
 * Starts the offline download of a folder; one runs at a time and GlobalField.downloadMailTask
 * holds it.
 */
public class AsyncTaskFactory {
    private static AsyncTaskFactory sInstance;

    /**
     * Hears the offline download: after each message and at the end.
     */
    public interface IFDownloadMailCallBack {
        void oneMessageDownloadFinished();

        void downloadMailFinished();
    }

    public static synchronized AsyncTaskFactory getInstance() {
        if (sInstance == null) {
            sInstance = new AsyncTaskFactory();
        }
        return sInstance;
    }

    /**
     * Starts downloading every message of the folder with its attachments, unless a download is
     * already running.
     */
    public synchronized void addDownloadMailsTask(Context context, String accountUuid, String folderName,
            String displayFolderName, IFDownloadMailCallBack callBack) {
        if (GlobalField.downloadMailTask != null && GlobalField.downloadMailTask.isTaskRunning()) {
            return;
        }
        GlobalField.downloadMailTask = new OfflineDownloadThread(callBack, context, accountUuid,
                folderName, displayFolderName);
        GlobalField.downloadMailTask.start();
    }
}
