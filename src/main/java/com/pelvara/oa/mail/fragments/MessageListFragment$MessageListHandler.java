/*
 * Applies message list changes to the fragment's adapter on the UI thread. The adapter's messages
 * list is the source that gets sorted; it is kept in the order of the reversed sort comparator and
 * locked while it is read or changed. After each change, the displayed items are rebuilt from it
 * by clearing the adapter and wrapping each holder again. Other methods set footer labels, show
 * toasts or the progress indicator, and restart remote loads when the current folder finishes
 * loading.
 */
package com.pelvara.oa.mail.fragments;

import android.view.View;
import android.widget.Toast;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.mail.activity.MessageInfoHolder;
import com.pelvara.oa.mail.view.QiduoListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class MessageListFragment$MessageListHandler {

  public void removeMessages(final List<MessageInfoHolder> removes) {
    // An empty list posts nothing to the UI thread.
    if (removes.isEmpty() == false) {
      fragment.mActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          synchronized (fragment.mAdapter.messages) {
            for (MessageInfoHolder m : removes) {
              if (m != null) {
                // A holder is removed when the star folder is shown, when no folder name is set,
                // or when its folder name matches the current one; any other holder stays.
                if (fragment.currentStarFolder() ||
                        ((fragment.mActivity.mFolderName == null)
                                || ((m.folder != null)
                                && m.folder.name
                                .equals(fragment.mActivity.mFolderName)))) {
                  // The count drops only for selected holders and never goes below zero.
                  if (m.selected && fragment.mSelectedCount > 0) {
                    fragment.mSelectedCount--;
                  }
                  fragment.mAdapter.messages.remove(m);
                }
              }
            }
          }
          // The displayed items are rebuilt from the remaining holders so the view matches the
          // list.
          fragment.mAdapter.clear();
          synchronized (fragment.mAdapter.messages) {
            for (MessageInfoHolder m : fragment.mAdapter.messages) {
              fragment.mAdapter.add(new QiduoListView.QiduoListItem<MessageInfoHolder>(m));
            }
          }
        }
      });
    }
  }

  final MessageListFragment fragment;


  public void loadingBody() {
    // The 50 ms delay goes through the fragment's handler, and the isAdded check below avoids
    // reading resources once the fragment is detached.
    fragment.handler.postDelayed(new Runnable() {

      @Override
      public void run() {
        fragment.mActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
              if(fragment.isAdded()) {
              fragment.mPullToRefreshView.setFooterRefreshingLable(fragment.getResources()
                      .getString(2131231651));
            }
          }
        });
      }
    }, 50);
  }

  public void loadingEverlope() {
    fragment.handler.postDelayed(new Runnable() {

      @Override
      public void run() {
        fragment.mActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
              if(fragment.isAdded())
            fragment.mPullToRefreshView.setFooterRefreshingLable(fragment.getResources()
                    .getString(2131230721));
          }
        });
      }
    }, 50);
  }

  public void addMessages(final List<MessageInfoHolder> messages) {
    if (messages.isEmpty()) {
      return;
    }

    // Emptiness is read on the calling thread before the insertions run, so the scroll reset below
    // applies only when the list had no messages before this batch.
    final boolean empty = fragment.mAdapter.messages.isEmpty();
    fragment.mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        for (MessageInfoHolder message : messages) {
          if (fragment.currentStarFolder() ||
                  ((message.folder != null) && message.folder
                          .name.equals(fragment.mActivity.mFolderName))) {
            synchronized (fragment.mAdapter.messages) {
              // Binary search needs the list sorted by this same comparator, which sortMessages
              // keeps. A negative result encodes the insertion point, so -3 gives slot 2. A
              // non-negative result means an equal holder exists, and the message is not added.
              int index = Collections.binarySearch(fragment.mAdapter.messages, message, getComparator());
              if (index < 0) {
                int a = index * -1 - 1;
                fragment.mAdapter.messages.add(a, message);
              }
            }
          }
        }

        if (empty) {
          fragment.mListView.setSelection(0);
        }

        fragment.mAdapter.clear();
        synchronized (fragment.mAdapter.messages) {
          for (MessageInfoHolder m : fragment.mAdapter.messages) {
            fragment.mAdapter.add(new QiduoListView.QiduoListItem<MessageInfoHolder>(m));
          }
        }
      }
    });
  }


  final void sortMessages() {

    final Comparator<MessageInfoHolder> comparator = getComparator();

    fragment.mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        synchronized (fragment.mAdapter.messages) {
          Collections.sort(fragment.mAdapter.messages, comparator);

          fragment.mAdapter.clear();
          for (MessageInfoHolder m : fragment.mAdapter.messages) {
            fragment.mAdapter.add(new QiduoListView.QiduoListItem<MessageInfoHolder>(m));
          }

          fragment.mAdapter.notifyDataSetChanged();
        }
        // The spinners stop unless a load-more is under way and the current folder is still
        // loading.
        if (!fragment.blLoadMore || (fragment.blLoadMore && !fragment.mActivity.mCurrentFolder.loading)) {

          fragment.mPullToRefreshView.onRefreshComplete();
          fragment.mPullToRefreshEmptyView.onRefreshComplete();
        }
        // The empty view appears only once loading has ended with no messages; otherwise the list
        // view is shown.
        if (!fragment.mActivity.mCurrentFolder.loading && fragment.mAdapter.messages.size() == 0) {
          fragment.showEmptyView();

        } else {
            fragment.mPullToRefreshEmptyView.setVisibility(View.GONE);
          fragment.mPullToRefreshView.setVisibility(View.VISIBLE);
        }
      }
    });

  }

  /**
   * Looks up the comparator for the current sort type and wraps it reversed in a one-element
   * chain, so the list runs in descending order of that comparator.
   */
  protected Comparator<MessageInfoHolder> getComparator() {
    List<Comparator<MessageInfoHolder>> chain =
            new ArrayList<Comparator<MessageInfoHolder>>(2);

    Comparator<MessageInfoHolder> comparator = MessageListFragment.SORT_COMPARATORS.get(fragment.mSortType);

    chain.add(new ReverseComparator<MessageInfoHolder>(comparator));

    ComparatorChain<MessageInfoHolder> chainComparator =
            new ComparatorChain<MessageInfoHolder>(chain);

    return chainComparator;
  }


  public void noMoreRemind() {
    fragment.mActivity.runOnUiThread
            (new Runnable() {
              @Override
              public void run() {
                Toast.makeText(PelvaraOAApplication.getContext(), 2131231494, Toast.LENGTH_SHORT).show();
              }
            });
  }


  MessageListFragment$MessageListHandler(MessageListFragment fragment2) {
    fragment = fragment2;
  }


  public void progress(final boolean progress) {
    fragment.mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        fragment.showWaitProgress(progress);
      }
    });
  }


  public void folderLoading(final String folder, final boolean loading) {
    // Runs on the calling thread. Only the folder currently shown is tracked, and a null current
    // folder is ignored.
    if (fragment.mActivity.mCurrentFolder != null && fragment.mActivity.mCurrentFolder.name.equals(folder)) {
      fragment.mActivity.mCurrentFolder.loading = loading;
      if (!loading) {
        synchronized (fragment.mAdapter.messages) {
          for (final MessageInfoHolder m : fragment.mAdapter.messages) {
            // When loading ends, each holder whose loading has not finished gets a remote load,
            // and the results go to the adapter's listener.
            if (!m.loadingFinished) {
              fragment.mController.loadMessageForViewRemote(fragment.mActivity.mAccount, folder,
                      m.message.getUid(), fragment.mAdapter.mListener);
            }
          }
        }
      }
    }
  }

}
