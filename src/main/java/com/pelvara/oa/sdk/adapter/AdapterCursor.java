/*
 * Several cursors behave as one run of rows. getCount adds up the open cursors, and onMove turns a
 * global position into one cursor plus a local position. That cursor is kept in mCursor, which
 * every column getter reads, so getters only work after a move that landed on a row. Observer
 * registration, deactivate, close and requery are passed on to every held cursor.
 */
package com.pelvara.oa.sdk.adapter;

import android.database.AbstractCursor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * One cursor over the pages added to a PageCursorAdapter: the rows of every added cursor, in the
 * order they were added. The column names are those of the first cursor.
 */
public class AdapterCursor extends AbstractCursor {

    /**
     * Cursors are kept in the order they were added, and that order sets the global row order.
     * Null cursors are never stored.
     */
    private final List<Cursor> mCursors = new ArrayList<Cursor>();
    /**
     * This is the cursor holding the current row. onMove sets it, and the column getters read it.
     */
    private Cursor mCursor;

    public AdapterCursor(Cursor cursor) {
        if (cursor != null) {
            mCursors.add(cursor);
        }
    }

    public void add(Cursor cursor) {
        if (cursor != null) {
            mCursors.add(cursor);
        }
    }

    /**
     * Closed cursors are left out of the total. This matches onMove, which also skips them, so
     * positions stay consistent.
     */
    @Override
    public int getCount() {
        int count = 0;
        for (Cursor c : mCursors) {
            if (c != null && !c.isClosed()) {
                count += c.getCount();
            }
        }
        return count;
    }

    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        // The current cursor is cleared first, so a position past the end leaves no stale cursor
        // behind.
        mCursor = null;
        int start = 0;
        for (Cursor c : mCursors) {
            if (c == null || c.isClosed()) {
                continue;
            }
            int count = c.getCount();
            // For example, with cursors of 5 and 3 rows, position 6 fails 6 < 5, so start becomes
            // 5. It then matches 6 < 8 and moves the second cursor to local row 1.
            if (newPosition < start + count) {
                mCursor = c;
                return c.moveToPosition(newPosition - start);
            }
            start += count;
        }
        return false;
    }

    @Override
    public String[] getColumnNames() {
        // The columns are taken from the first stored cursor even if it is closed.
        for (Cursor c : mCursors) {
            if (c != null) {
                return c.getColumnNames();
            }
        }
        return new String[0];
    }

    @Override
    public String getString(int column) {
        // This is valid only after onMove has set mCursor to a cursor.
        return mCursor.getString(column);
    }

    @Override
    public short getShort(int column) {
        return mCursor.getShort(column);
    }

    @Override
    public int getInt(int column) {
        return mCursor.getInt(column);
    }

    @Override
    public long getLong(int column) {
        return mCursor.getLong(column);
    }

    @Override
    public float getFloat(int column) {
        return mCursor.getFloat(column);
    }

    @Override
    public double getDouble(int column) {
        return mCursor.getDouble(column);
    }

    @Override
    public byte[] getBlob(int column) {
        return mCursor.getBlob(column);
    }

    @Override
    public int getType(int column) {
        return mCursor.getType(column);
    }

    @Override
    public boolean isNull(int column) {
        return mCursor.isNull(column);
    }

    @Override
    public void deactivate() {
        for (Cursor c : mCursors) {
            c.deactivate();
        }
        super.deactivate();
    }

    @Override
    public void close() {
        for (Cursor c : mCursors) {
            c.close();
        }
        super.close();
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        for (Cursor c : mCursors) {
            c.registerContentObserver(observer);
        }
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        for (Cursor c : mCursors) {
            c.unregisterContentObserver(observer);
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        for (Cursor c : mCursors) {
            c.registerDataSetObserver(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        for (Cursor c : mCursors) {
            c.unregisterDataSetObserver(observer);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean requery() {
        for (Cursor c : mCursors) {
            // Requery stops at the first cursor that fails. Cursors after it are not requeried.
            if (!c.requery()) {
                return false;
            }
        }
        return true;
    }
}
