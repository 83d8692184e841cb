/*
 * Lays out image cells in a grid for a NineGridViewAdapter. setAdapter caps the count, works out
 * columns and rows, and adds cached cell views. onMeasure then derives one square cell size, and
 * onLayout places the cells row by row and asks the static loader to draw each thumbnail. A tap
 * goes to the view's listener if one is set, otherwise to the adapter.
 */
package com.pelvara.design.widget.AttachmentView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvara.design.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of up to maxSize square image cells, three to a row (two for four images) unless a column
 * count is set. A single image takes two thirds of the width. The images are drawn by the loader
 * set once for the app.
 */
public class NineGridView extends ViewGroup {

    public interface ImageLoader {
        void onDisplayImage(Context context, ImageView imageView, String url);
    }

    public interface ImageItemClickListener {
        void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo);
    }

    /**
     * ImageItemClickListener under the other name some screens use.
     */
    public interface OnImageItemClickListener extends ImageItemClickListener {
    }

    /**
     * Static, so one loader serves every grid; while it is null, cells are laid out but no image
     * is requested.
     */
    private static ImageLoader mImageLoader;

    private int maxImageSize = 9;
    private int gridSpacing;
    private int columnCount = 0;
    private int columns;
    private int rows;
    private int gridSize;
    /**
     * Cell views by position, reused across setAdapter calls. Each click listener is made once,
     * but it reads mAdapter when tapped, so it uses the current adapter.
     */
    private final List<ImageView> imageViews = new ArrayList<>();
    private List<ImageInfo> mImageInfo = new ArrayList<>();
    private NineGridViewAdapter mAdapter;
    private ImageItemClickListener listener;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridSpacing = (int) (3 * context.getResources().getDisplayMetrics().density);
    }

    public static void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public void setGridSpacing(int spacing) {
        gridSpacing = spacing;
    }

    public void setMaxSize(int maxSize) {
        maxImageSize = maxSize;
    }

    public int getMaxSize() {
        return maxImageSize;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setOnImageItemClickListener(ImageItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the adapter's images, at most maxSize of them.
     */
    public void setAdapter(NineGridViewAdapter adapter) {
        mAdapter = adapter;
        List<ImageInfo> imageInfo = adapter.getImageInfo();
        // Returns before removing the children or replacing mImageInfo, so an earlier grid stays
        // in place but hidden.
        if (imageInfo == null || imageInfo.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        int imageCount = Math.min(imageInfo.size(), maxImageSize);
        if (columnCount > 0) {
            columns = columnCount;
        } else {
            // Four images make a 2 by 2 grid; any other count uses three columns. With two images,
            // the next line cuts that to 2.
            columns = imageCount == 4 ? 2 : 3;
        }
        columns = Math.min(columns, imageCount);
        // Ceiling division: 5 images in 3 columns give (5 + 2) / 3 = 2 rows.
        rows = (imageCount + columns - 1) / columns;
        removeAllViews();
        for (int i = 0; i < imageCount; i++) {
            ImageView imageView = getImageView(i);
            addView(imageView, generateDefaultLayoutParams());
        }
        mImageInfo = imageInfo;
        requestLayout();
    }

    private ImageView getImageView(final int position) {
        ImageView imageView;
        if (position < imageViews.size()) {
            imageView = imageViews.get(position);
        } else {
            imageView = mAdapter.generateImageView(getContext());
            imageView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        // The listener gets the adapter's whole list, not the capped one, with the
                        // index of the tapped cell.
                        listener.onImageItemClick(getContext(), NineGridView.this, position, mAdapter.getImageInfo());
                    } else {
                        mAdapter.onImageItemClick(getContext(), NineGridView.this, position, mAdapter.getImageInfo());
                    }
                }
            });
            imageViews.add(imageView);
        }
        return imageView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int totalWidth = width - getPaddingLeft() - getPaddingRight();
        int height = 0;
        if (mImageInfo != null && !mImageInfo.isEmpty() && columns > 0) {
            if (getChildCount() == 1 && columnCount == 0) {
                // A lone image with no fixed column count gets two thirds of the width.
                gridSize = totalWidth * 2 / 3;
            } else {
                int gridColumns = columnCount > 0 ? columnCount : 3;
                // The cell size always comes from three columns (or the fixed count), even when a
                // 2 by 2 grid uses only two. With a width of 300 and spacing 6, a cell is (300 -
                // 12) / 3 = 96.
                gridSize = (totalWidth - gridSpacing * (gridColumns - 1)) / gridColumns;
            }
            height = gridSize * rows + gridSpacing * (rows - 1) + getPaddingTop() + getPaddingBottom();
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(gridSize, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(gridSize, MeasureSpec.EXACTLY));
            }
        }
        // The height stays 0 when there is nothing to show.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            ImageView childView = (ImageView) getChildAt(i);
            // Row and column follow from the index and the column count that setAdapter chose.
            int rowNum = i / columns;
            int columnNum = i % columns;
            int left = (gridSize + gridSpacing) * columnNum + getPaddingLeft();
            int top = (gridSize + gridSpacing) * rowNum + getPaddingTop();
            childView.layout(left, top, left + gridSize, top + gridSize);
            // The loader is asked again on every layout pass. The size check covers cells beyond
            // the list.
            if (mImageLoader != null && i < mImageInfo.size()) {
                mImageLoader.onDisplayImage(getContext(), childView, mImageInfo.get(i).getThumbnailUrl());
            }
        }
    }
}
