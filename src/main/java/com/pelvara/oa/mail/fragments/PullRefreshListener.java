/*
 * Handles both pull directions on the message list. Pulling up loads more messages unless the
 * current folder is missing or already loading. Pulling down remembers the select mode, then
 * either merges held-back sync results after 3 seconds, when in select mode with some waiting, or
 * checks the mail again.
 */
package com.pelvara.oa.mail.fragments;

import com.pelvara.oa.mail.activity.MessageInfoHolder;
import com.pelvara.oa.mail.view.QiduoListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

class PullRefreshListener implements PullToRefreshBase.OnRefreshListener2<QiduoListView<MessageInfoHolder>> {

    final MessageListFragment fragment;

    PullRefreshListener(MessageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<QiduoListView<MessageInfoHolder>> refreshView) {
        if(fragment.mActivity.mCurrentFolder != null && !fragment.mActivity.mCurrentFolder.loading) {
            fragment.blChangeModeFromNormalToEdit = false;
            fragment.loadMoreMessage();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<QiduoListView<MessageInfoHolder>> refreshView) {
        fragment.blSelectModeWrap = fragment.blSelectMode;
        if(fragment.blSelectMode && fragment.cacheSyncMessages.size() > 0){
            fragment.handler.postDelayed(new CacheSyncRunnable(this), 3000);
        }
        else{
            fragment.checkMail(fragment.mActivity.mAccount, fragment.mActivity.mFolderName);
        }
    }
}
