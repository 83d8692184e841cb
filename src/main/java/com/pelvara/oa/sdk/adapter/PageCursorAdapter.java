/*
 * Backs a list or spinner with an AdapterCursor that can grow by further cursors: init or
 * swapCursor wrap a first cursor, addCursor adds more, and getView and getDropDownView move the
 * wrapper to a position before handing it to the subclass's newView and bindView. mDataValid gates
 * the reads and is flipped by swaps and by the two inner observers, which are created only when
 * the register-observer flag is set (the auto-requery flag implies it). A content change requeries
 * the wrapper only when auto-requery is on, while data-set changes and invalidations are forwarded
 * to the adapter's own observers.
 */
package com.pelvara.oa.sdk.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Cursor分页适配器
 */
public abstract class PageCursorAdapter extends BaseAdapter {
    protected Context mContext;
    protected AdapterCursor mCursors;
    @Deprecated
    public static final int FLAG_AUTO_REQUERY = 1;
    public static final int FLAG_REGISTER_CONTENT_OBSERVER = 2;
    protected boolean mDataValid;
    protected boolean mAutoRequery;
    protected PageCursorAdapter.ContentChangeObserver mChangeObserver;
    protected DataSetObserver mDataSetObserver;
    protected int mRowIDColumn;
    protected CompleteBtnCallBack mOnCompleteBtnCallBack;

    @Deprecated
    public PageCursorAdapter(Context context, Cursor c) {
        this.init(context, c, 1);
    }

    public PageCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        this.init(context, c, autoRequery ? 1 : FLAG_REGISTER_CONTENT_OBSERVER);
    }

    public PageCursorAdapter(Context context, Cursor c, int flags) {
        this.init(context, c, flags);
    }

    @Deprecated
    protected void init(Context context, Cursor c, boolean autoRequery) {
        this.init(context, c, autoRequery ? 1 : FLAG_REGISTER_CONTENT_OBSERVER);
    }

    protected void init(Context context, Cursor c, int flags) {
        boolean cursorPresent = c != null;
        // Flag value 1 also forces observer registration, so passing 1 gives mAutoRequery true and
        // flags 3, while passing 2 registers observers without requerying.
        if((flags & 1) == 1) {
            flags |= FLAG_REGISTER_CONTENT_OBSERVER;
            this.mAutoRequery = true;
        } else {
            this.mAutoRequery = false;
        }

        this.mCursors = new AdapterCursor(c);
        this.mDataValid = cursorPresent;
        this.mContext = context;
        // The _id index is taken from the first cursor, and getColumnIndexOrThrow throws if that
        // column is missing; a null cursor leaves -1 with mDataValid false.
        this.mRowIDColumn = cursorPresent? c.getColumnIndexOrThrow("_id"):-1;
        if((flags & FLAG_REGISTER_CONTENT_OBSERVER) == FLAG_REGISTER_CONTENT_OBSERVER) {
            this.mChangeObserver = new PageCursorAdapter.ContentChangeObserver();
            this.mDataSetObserver = new PageCursorAdapter.DataSetChangeObserver();
        } else {
            this.mChangeObserver = null;
            this.mDataSetObserver = null;
        }

        // With a null cursor the observers exist but stay unregistered until swapCursor or
        // addCursor registers them.
        if(cursorPresent) {
            if(this.mChangeObserver != null) {
                this.mCursors.registerContentObserver(this.mChangeObserver);
            }

            if(this.mDataSetObserver != null) {
                this.mCursors.registerDataSetObserver(this.mDataSetObserver);
            }
        }

    }

    public AdapterCursor getCursor() {
        return this.mCursors;
    }

    public int getCount() {
        return this.mDataValid && this.mCursors != null? this.mCursors.getCount():0;
    }

    public Object getItem(int position) {
        if(this.mDataValid && this.mCursors != null) {
            // The wrapper itself is returned after the move, so the caller sees the row at
            // position only until the next move.
            this.mCursors.moveToPosition(position);
            return this.mCursors;
        } else {
            return null;
        }
    }

    public long getItemId(int position) {
        if(this.mDataValid && this.mCursors != null && this.mCursors.moveToPosition(position)) {
            // Returns 0 when the data is invalid or the move fails, for example for a position at
            // or past getCount.
            return this.mCursors.getLong(this.mRowIDColumn);
        } else {
            return 0L;
        }
    }

    public boolean hasStableIds() {
        return true;
    }

    /**
     * Reuses convertView when given and always rebinds it; an invalid state or a failed move
     * throws here instead of returning null as getDropDownView does.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if(!this.mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        } else if(!this.mCursors.moveToPosition(position)) {
            throw new IllegalStateException("couldn\'t move cursor to position " + position);
        } else {
            View v;
            if(convertView == null) {
                v = this.newView(this.mContext, this.mCursors, parent);
            } else {
                v = convertView;
            }

            this.bindView(v, this.mContext, this.mCursors);
            return v;
        }
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if(this.mDataValid) {
            this.mCursors.moveToPosition(position);
            View v;
            if(convertView == null) {
                v = this.newDropDownView(this.mContext, this.mCursors, parent);
            } else {
                v = convertView;
            }

            this.bindView(v, this.mContext, this.mCursors);
            return v;
        } else {
            return null;
        }
    }

    /**
     * Drop-down rows use the same view as newView unless a subclass overrides this.
     */
    public View newDropDownView(Context context, AdapterCursor cursors, ViewGroup parent) {
        return this.newView(context, cursors, parent);
    }

    public void addCursor(Cursor c) {
        if(c!=null && !c.isClosed()) {
            this.mDataValid = true;
            // Each added cursor resets mRowIDColumn to its own _id index, so getItemId reads
            // correctly only if the added cursors share one column layout.
            this.mRowIDColumn = c.getColumnIndexOrThrow("_id");
            this.mCursors.add(c);
            if(this.mChangeObserver != null) {
                // Observers are registered on the added cursor directly rather than through the
                // wrapper.
                c.registerContentObserver(this.mChangeObserver);
            }

            if(this.mDataSetObserver != null) {
                c.registerDataSetObserver(this.mDataSetObserver);
            }

        } else {
            // A null or already closed cursor is rejected instead of being added.
            throw new IllegalArgumentException();
        }
    }

    /**
     * The previous wrapper is closed after the swap unless it is null or already closed;
     * swapCursor keeps it open instead.
     */
    public void changeCursor(Cursor cursor) {
        AdapterCursor oldCursors = this.swapCursor(cursor);
        if(oldCursors != null && !oldCursors.isClosed()) {
            oldCursors.close();
        }
    }

    /**
     * Unregisters observers from the old wrapper, builds a new wrapper even for a null cursor,
     * registers observers on it, resets the _id index and validity, then notifies a change or an
     * invalidation; the old wrapper is returned unclosed.
     */
    public AdapterCursor swapCursor(Cursor newCursor) {
        AdapterCursor oldCursors = this.mCursors;
        if(this.mCursors!=null) {
            if(this.mChangeObserver!=null) {
                this.mCursors.unregisterContentObserver(this.mChangeObserver);
            }
            if(this.mDataSetObserver!=null) {
                this.mCursors.unregisterDataSetObserver(this.mDataSetObserver);
            }
        }
        this.mCursors = new AdapterCursor(newCursor);
        if(newCursor != null) {
            if(this.mChangeObserver != null) {
                this.mCursors.registerContentObserver(this.mChangeObserver);
            }
            if(this.mDataSetObserver != null) {
                this.mCursors.registerDataSetObserver(this.mDataSetObserver);
            }
            this.mRowIDColumn = newCursor.getColumnIndexOrThrow("_id");
            this.mDataValid = true;
            this.notifyDataSetChanged();
        } else {
            this.mRowIDColumn = -1;
            this.mDataValid = false;
            this.notifyDataSetInvalidated();
        }
        return oldCursors;
    }

    public abstract void bindView(View view, Context context, AdapterCursor cursors);

    public abstract View newView(Context context, AdapterCursor cursors, ViewGroup viewGroup);

    /**
     * Runs from the content observer; without auto-requery it does nothing, and a failed requery
     * marks the data invalid so getCount returns 0.
     */
    protected void onContentChanged() {
        if(this.mAutoRequery && this.mCursors != null && !this.mCursors.isClosed()) {
            this.mDataValid = this.mCursors.requery();
        }

    }

    public void setOnCompleteBtnCallBack(CompleteBtnCallBack callBack) {
        this.mOnCompleteBtnCallBack = callBack;
    }

    private class DataSetChangeObserver extends DataSetObserver {
        private DataSetChangeObserver() {
        }

        public void onChanged() {
            // Sets validity before notifying so getCount and getView agree with the notification
            // the adapter's observers receive.
            PageCursorAdapter.this.mDataValid = true;
            PageCursorAdapter.this.notifyDataSetChanged();
        }

        public void onInvalidated() {
            PageCursorAdapter.this.mDataValid = false;
            PageCursorAdapter.this.notifyDataSetInvalidated();
        }
    }

    private class ContentChangeObserver extends ContentObserver {
        public ContentChangeObserver() {
            // Handler() binds to the constructing thread's Looper, so that thread must have one,
            // and onChange is delivered on it.
            super(new Handler());
        }

        /**
         * Returning true lets self-notifications still reach onContentChanged.
         */
        public boolean deliverSelfNotifications() {
            return true;
        }

        public void onChange(boolean selfChange) {
            PageCursorAdapter.this.onContentChanged();
        }
    }
}
