/*
 * Extends a sticky-header list with an expand mode, an edit mode with a set of checked items, and
 * a top bar that slides away as the list scrolls. setAdapter links this view and its
 * QiduoListAdapter both ways, so mode changes can refresh rows and headers can read the expand
 * flag. checked, unchecked and clearChecked keep each item's flag and mCheckedSet in step, and
 * checkValidate maps the set size to a status and reports only changes. setTopBar installs a
 * scroll listener that turns row movement into a clamped top-bar margin applied through
 * setTopBarMargin.
 */
package com.pelvara.oa.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.utils.ViewUtils;

import java.util.HashSet;
import java.util.Set;

public class QiduoListView<T> extends StickyListHeadersListView {

    public static final int NON_CHECKED = 0; // No Checked
    public static final int ONE_CHECKED = 1; // One Checked
    public static final int MORE_CHECKED = 2; // More Checked
    /**
     * Read once at construction; the bar margin is held between -OFFSET_RANGE and 0, and
     * setTopBar(null) sets it to 0 so the bar and header offset stay fixed.
     */
    double OFFSET_RANGE = getContext().getResources().getDimension(
            R.dimen.h_top_offset); // how far to move the top bar
    /**
     * QiduoListItem does not override equals, so items are compared by identity; getCheckedSet
     * hands out this same set.
     */
    private Set<QiduoListItem<T>> mCheckedSet = new HashSet<QiduoListView.QiduoListItem<T>>();

    private boolean mExpandModeEnabled;
    private boolean mEditModeEnabled;

    private OnModeChangedListener mExpandModeListener;
    private OnModeChangedListener mEditModeListener;

    private QiduoListAdapter<T> mQiduoListAdapter;
    private OnCheckStatusChangeListener mCheckStatusListener;
    /**
     * Last status sent to mCheckStatusListener; checkValidate compares against it so listeners
     * hear only transitions.
     */
    private int mCurrentStatus = NON_CHECKED;

    public QiduoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public QiduoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QiduoListView(Context context) {
        super(context);
    }

    // -- Top bar animation
    View mTopBar;

    public void setTopBar(View topBar) {
        if (topBar != null) {
            mTopBar = topBar;
            // Replaces any scroll listener set earlier.
            setOnScrollListener(new OnNoteListScroll());
        } else {
            OFFSET_RANGE = 0;
        }
    }

    // -- Top bar end
    
    public boolean isExpandModeEnabled() {
 		return mExpandModeEnabled;
 	}



	public boolean isEditModeEnabled() {
		return mEditModeEnabled;
	}


	public void setExpandMode(boolean expand) {
    	// Acts only on a real change, so repeated calls neither fire the listener nor refresh the
    	// adapter.
    	if(mExpandModeEnabled != expand) {
    		mExpandModeEnabled = expand;
    		
    		if(mExpandModeListener != null) {
    			mExpandModeListener.onChanged(expand);
    		}
    		
    		if(mQiduoListAdapter != null) {
    			mQiduoListAdapter.notifyDataSetChanged();
    		}
    	}
    }
    
    public void setEditModeEnabled(boolean expand) {
    	if(mEditModeEnabled != expand) {
    		mEditModeEnabled = expand;
    		
    		// Entering edit mode starts with nothing checked; leaving it keeps the checked set and
    		// status as they were.
    		if(expand) {
    			mCurrentStatus = NON_CHECKED;
    			clearChecked();
    		}
    		
    		// The status is sent on every edit-mode change, even if unchanged, so a listener can
    		// refresh its controls on entry and exit.
    		if(mCheckStatusListener != null) {
    			mCheckStatusListener.onChange(mCurrentStatus);
    		}
    		
    		if(mEditModeListener != null) {
    			mEditModeListener.onChanged(expand);
    		}
    		
    		if(mQiduoListAdapter != null) {
    			mQiduoListAdapter.notifyDataSetChanged();
    		}
    	}
    }

    public void setAdapter(QiduoListAdapter<T> adapter) {
        mQiduoListAdapter = adapter;
        adapter.setListView(this);
        super.setAdapter(adapter);
    }

    public static class QiduoListItem<T> {
        public T item;
        public boolean checked;
        public String tag;

        public QiduoListItem(T item, boolean checked, String tag) {
            this.item = item;
            this.checked = checked;
            this.tag = tag;
        }

        public QiduoListItem(T item, boolean checked) {
            // Items built without a tag all share this fixed tag and so fall under one header.
            this(item, checked, "Hello World");
        }

        public QiduoListItem(T item) {
            this(item, false);
        }

    }
    
    public void setOnExpandeModeChangeListener(OnModeChangedListener l) {
    	this.mExpandModeListener = l;
    }
    
    public void setOnEditModeChangeListener(OnModeChangedListener l) {
    	mEditModeListener = l;
    }
    
    public void setOnCheckStatusChangeListener(OnCheckStatusChangeListener l) {
    	mCheckStatusListener = l;
    }
    
    public static interface OnCheckStatusChangeListener {
    	public void onChange(int newStatus);
    }
    
    public static interface OnModeChangedListener {
    	public void onChanged(boolean isEnabled);
    }

    public void checked(QiduoListItem<T> item) {
    	 item.checked = true;
         // Adding an item already in the set leaves the size unchanged, so no status event
         // follows.
         mCheckedSet.add(item);
         checkValidate();
    }
    
    public void unchecked(QiduoListItem<T> item) {
    	item.checked = false;
        mCheckedSet.remove(item);
        checkValidate();
    }
    
    public void clearChecked() {
    	// Flags are reset before the set is emptied, so no item stays marked checked outside the
    	// set.
    	for(QiduoListItem<T> item : mCheckedSet) {
    		item.checked = false;
    	}
    	mCheckedSet.clear();
    	mQiduoListAdapter.notifyDataSetChanged();
    	checkValidate();
    }
    private void checkValidate() {
    	int newStatus;
    	// Example: one checked item becoming two moves ONE_CHECKED to MORE_CHECKED and notifies; a
    	// third keeps MORE_CHECKED and notifies nothing.
    	switch(mCheckedSet.size()) {
    	case 0:
    		newStatus = NON_CHECKED;
    		break;
    	case 1:
    		newStatus = ONE_CHECKED;
    		break;
    	default:
    		newStatus = MORE_CHECKED;
    		break;
    	}
    	
    	if(newStatus != mCurrentStatus) {
    		mCurrentStatus = newStatus;
    		if(mCheckStatusListener != null) {
    			mCheckStatusListener.onChange(mCurrentStatus);
    		}
    	}
    }
    
    public Set<QiduoListItem<T>> getCheckedSet() {
    	return mCheckedSet;
    }
    
    public QiduoListItem<T> getFirstChecked() {
    	assert(mCheckedSet.size() == 1);
    	// The assert runs only when assertions are enabled; otherwise this returns whichever item
    	// the hash set iterates first.
    	return mCheckedSet.iterator().next();
    }

    /**
     * Keeps the tops of the first three visible children between callbacks, so the list's pixel
     * shift can be measured even when the first visible position moves by up to two rows.
     */
    class OnNoteListScroll implements android.widget.AbsListView.OnScrollListener {
		private int firstItem;
		private int firstItemTop;
		private int secondItemTop;
		private int thirdItemTop;
		/**
		 * ERROR is a sentinel top for an absent child, OVERFLOW is the position jump beyond which
		 * the bar snaps fully open or shut, and RATE halves pixel shifts so the bar moves at half
		 * the list's speed.
		 */
		private int ERROR;
		private int OVERFLOW;
		private double RATE;

		OnNoteListScroll() {
			ERROR = -10000;
			OVERFLOW = 3; // overflow item number
			RATE = 2.0; // scroll rate
			this.firstItem = -1;
			this.firstItemTop = ERROR;
			this.secondItemTop = ERROR;
			this.thirdItemTop = ERROR;
		}

		@Override
		public void onScroll(AbsListView view, final int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// ERROR marks a missing child, and an ERROR top, stored or current, is never used in a
			// shift.
			int currentFirstItemTop = ERROR;
			View currentFirstItem = view.getChildAt(0);
			if (currentFirstItem != null) {
				currentFirstItemTop = currentFirstItem.getTop();
			}
			int currentSecondItemTop = ERROR;
			View currentSecondItem = view.getChildAt(1);
			if (currentSecondItem != null) {
				currentSecondItemTop = currentSecondItem.getTop();
			}
			int currentThirdItemTop = ERROR;
			View currentThirdItem = view.getChildAt(2);
			if (currentThirdItem != null) {
				currentThirdItemTop = currentThirdItem.getTop();
			}

			// At the very start with the first row flush at 0, the bar is fully shown.
			if (firstVisibleItem == 0 && currentFirstItemTop == 0) {
				setTopBarMarginInner(currentFirstItemTop);
			} else if (this.firstItem != -1 && this.firstItemTop != ERROR) {
				// Each case matches a row visible in both frames. Example: stored position 5, now
				// 6 gives -1, so today's first row was stored as the second; a top going from 40
				// to 10 yields a shift of -30.
				switch (this.firstItem - firstVisibleItem) {
					case 0:
						shiftBetween(currentFirstItemTop, this.firstItemTop);
						break;
					case -1:
						shiftBetween(currentFirstItemTop, this.secondItemTop);
						break;
					case -2:
						shiftBetween(currentFirstItemTop, this.thirdItemTop);
						break;
					case 1:
						shiftBetween(currentSecondItemTop, this.firstItemTop);
						break;
					case 2:
						shiftBetween(currentThirdItemTop, this.firstItemTop);
						break;
					default:
						// Jumps of three or more rows cannot be matched, so only the position
						// change is passed; a jump of exactly three leaves the margin where it
						// was.
						onScroll(0, this.firstItem - firstVisibleItem);
						break;
				}
			}
				// Tops are stored on every call, the top-of-list case included, for comparison
				// with the next callback.
				this.firstItem = firstVisibleItem;
				this.firstItemTop = currentFirstItemTop;
				this.secondItemTop = currentSecondItemTop;
				this.thirdItemTop = currentThirdItemTop;


		}


		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			if (scrollState != SCROLL_STATE_IDLE) {
				// A fling reports scrollFling and then scrollMove; a touch drag reports only
				// scrollMove.
				if (scrollState == SCROLL_STATE_FLING && QiduoListView.this.inboxScrollListener != null) {
					QiduoListView.this.inboxScrollListener.scrollFling();
				}
				QiduoListView.this.requestFocus();
				if (QiduoListView.this.inboxScrollListener != null) {
					QiduoListView.this.inboxScrollListener.scrollMove();
				}
			} else if (QiduoListView.this.inboxScrollListener != null) {
				QiduoListView.this.inboxScrollListener.scrollIdle();
			}
		}

		/**
		 * on Scroll
		 *
		 * @param shiftY
		 *            height to move
		 * @param deltaI
		 *            change of the first visible position
		 */
		private void onScroll(final int shiftY, final int deltaI) {
			// A positive delta means the list moved back toward its start, so a large jump shows
			// the bar and a large jump forward hides it.
			if (deltaI > OVERFLOW) {
				setTopBarMarginInner(0);
			} else if (deltaI < -OVERFLOW) {
				setTopBarMarginInner(-OFFSET_RANGE);
			} else {
				// Example: margin -20 and shift -30 give -20 + -15 = -35, then truncated and
				// clamped to the range -OFFSET_RANGE to 0.
				double Y = this.getTopBarMargin() + shiftY / RATE;// every moment
																	// will scroll
				Y = (int) Y;
				if (Y < -OFFSET_RANGE) {
					Y = -OFFSET_RANGE;
				}
				setTopBarMarginInner(Y > 0 ? 0 : Y);
			}
		}

		private void shiftBetween(int newTop, int oldTop) {
			// Skips the update when the row was absent in either frame.
			if (newTop != ERROR && oldTop != ERROR) {
				onScroll(newTop - oldTop, 0);
			}
		}

		public int getTopBarMargin() {
			RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) QiduoListView.this.mTopBar

			.getLayoutParams();
			// Missing layout params give ERROR, which onScroll then clamps to -OFFSET_RANGE.
			return layout == null ? ERROR : layout.topMargin;
		}

		public void setTopBarMarginInner(double newMargin) {
			QiduoListView.this.setTopBarMargin(newMargin);
		}

	}
  	public void setTopBarMargin(double newMargin){
		// Every caller, resetTopBarMargin included, passes through this clamp.
		if (newMargin < -OFFSET_RANGE) {
			newMargin = -OFFSET_RANGE;
		}
		newMargin = newMargin > 0 ? 0 : newMargin;
		ViewUtils.setMargin(mTopBar, (int) newMargin, 0, 0, 0);
		// Headers are offset by the bar's visible height: with OFFSET_RANGE 100 and margin -40
		// they sit 60 pixels down, and the inbox listener is told the same 60.
		setHeaderOffset((int) (OFFSET_RANGE + newMargin));
		if(inboxScrollListener != null){
			inboxScrollListener.setTopMargin((int)(newMargin + OFFSET_RANGE));
		}
	}

	public void resetTopBarMargin() {
		if(getFirstVisiblePosition() == 0) {
			// Skips list header views to measure the first data row; a top above the list start
			// gives a negative margin that partly hides the bar.
			View currentFirstItem = getChildAt(getHeaderViewsCount());
			if (currentFirstItem != null) {
				setTopBarMargin(currentFirstItem.getTop());
			}
		}
	}

	/**
	 * Receives scroll-state events and the bar's visible height; may be null, and each use checks
	 * for that.
	 */
	IFInboxScrollListener inboxScrollListener;

	public IFInboxScrollListener getInboxScrollListener() {
		return inboxScrollListener;
	}

	public void setInboxScrollListener(IFInboxScrollListener listener) {
		this.inboxScrollListener = listener;
	}
}
