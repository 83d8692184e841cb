/*
 * When a list row is recycled, empties the image container of the view holder tagged on the
 * wrapped item. Each scrapped view is cast to WrapperView, and a row without a holder is skipped.
 */
package com.pelvara.oa.mail.fragments;

import android.view.View;
import android.widget.AbsListView;

import com.emilsjolander.components.stickylistheaders.WrapperView;

class RecycleListener implements AbsListView.RecyclerListener {

    final MessageListFragment fragment;

    RecycleListener(MessageListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        WrapperView wrapperView = (WrapperView) view;
        MessageListFragment$MessageViewHolder holder = (MessageListFragment$MessageViewHolder) wrapperView.item.getTag();
        if (holder != null) {
            holder.imageContainer.removeAllItems();
        }
    }
}
