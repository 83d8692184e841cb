/*
 * Handles single-direction refresh: each refresh checks mail for the activity's current account
 * and folder, with none of the select-mode or load-more handling found in the two-way pull
 * listener.
 */
package com.pelvara.oa.mail.fragments;

import com.pelvara.oa.mail.activity.MessageInfoHolder;
import com.pelvara.oa.mail.view.QiduoListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

class RefreshListener implements PullToRefreshBase.OnRefreshListener<QiduoListView<MessageInfoHolder>> {

    final MessageListFragment fragment;

    RefreshListener(MessageListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(PullToRefreshBase<QiduoListView<MessageInfoHolder>> refreshView) {
        fragment.checkMail(fragment.mActivity.mAccount, fragment.mActivity.mFolderName);
    }
}
