/*
 * Merges the sync results held back during select mode into the adapter. It then empties that
 * buffer so the same messages are not merged twice.
 */
package com.pelvara.oa.mail.fragments;

class CacheSyncRunnable implements Runnable {

    final PullRefreshListener listener;

    CacheSyncRunnable(PullRefreshListener o) {
        this.listener = o;
    }

    @Override
    public void run() {
        listener.fragment.mAdapter.addOrUpdateCacheMessages(
                listener.fragment.mActivity.mAccount,
                listener.fragment.mActivity.mFolderName,
                listener.fragment.cacheSyncMessages);
        listener.fragment.cacheSyncMessages.clear();
    }
}
