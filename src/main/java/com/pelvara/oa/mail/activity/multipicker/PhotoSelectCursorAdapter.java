/*
 * Shows the photos of a media cursor in a grid of square cells, each a cropped thumbnail with a
 * tick overlay. Thumbnails load through the shared LocalImageLoadTask. Whether a cell shows its
 * tick depends only on tick, which nothing here changes, and getSelectedFilePath turns tick's
 * values into the result list. When scrolling comes to rest, the visible cells are bound again.
 */
package com.pelvara.oa.mail.activity.multipicker;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jallerex.imagedownloader.LocalImageLoadTask;
import com.pelvara.oa.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The photos of one album in a grid, each with a tick when chosen. tick maps grid positions to
 * the chosen file paths.
 */
class PhotoSelectCursorAdapter extends CursorAdapter implements AbsListView.OnScrollListener {
    /**
     * Keyed by cursor position; values must be Strings, because getSelectedFilePath casts each
     * one.
     */
    final Map<Integer, Object> tick = new HashMap<Integer, Object>();
    private final LocalImageLoadTask mLoader;
    private final int mCellSize;

    PhotoSelectCursorAdapter(Context context, Cursor cursor) {
        // False turns off automatic requery, so the cursor is not reloaded when its data changes.
        super(context, cursor, false);
        mLoader = LocalImageLoadTask.getInstance(context);
        mLoader.prepare();
        // A third of the screen width in pixels, giving three cells per row: a 1080 px wide screen
        // gives 360 px cells, and integer division drops any remainder.
        mCellSize = context.getResources().getDisplayMetrics().widthPixels / 3;
    }

    /**
     * The file path of the photo at the position.
     */
    @Override
    public Object getItem(int position) {
        Cursor cursor = (Cursor) super.getItem(position);
        return cursor == null ? null : cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
    }

    boolean hasSelectedItems() {
        return !tick.isEmpty();
    }

    ArrayList<String> getSelectedFilePath() {
        ArrayList<String> paths = new ArrayList<String>();
        // Paths come out in HashMap order, not in grid order.
        for (Object path : tick.values()) {
            paths.add((String) path);
        }
        return paths;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        FrameLayout cell = new FrameLayout(context);
        cell.setLayoutParams(new AbsListView.LayoutParams(mCellSize, mCellSize));
        ImageView photo = new ImageView(context);
        photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(photo, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView check = new ImageView(context);
        check.setImageResource(R.drawable.btn_right_ok);
        cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        // The tag holds both ImageViews, the photo at index 0 and the tick at index 1, so bindView
        // reuses them without looking them up.
        cell.setTag(new ImageView[] {photo, check});
        return cell;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView[] views = (ImageView[]) view.getTag();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        // Gray shows behind the cell until the thumbnail arrives.
        views[0].setBackgroundColor(Color.LTGRAY);
        mLoader.displayImage(Uri.fromFile(new File(path)).toString(), views[0], true);
        // Set on every bind, because a recycled cell keeps the tick state of the photo it showed
        // before.
        views[1].setVisibility(tick.containsKey(cursor.getPosition()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
