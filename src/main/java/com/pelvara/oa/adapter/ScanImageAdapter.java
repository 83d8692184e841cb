/*
 * Pages through full-screen images in a pager. The constructor keeps only the non-empty paths and
 * wires the activity's close button. instantiateItem inflates one page per position, tags the page
 * with a PhotoViewHolder that records its position, starts the inherited loadImage, and adds the
 * page to the container. destroyItem finds pages to remove by that recorded position rather than
 * by the returned object. The page count is the size of the filtered path list.
 */
package com.pelvara.oa.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.oa.R;
import com.pelvara.uicomp.widget.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片查看适配器
 *
 */
public class ScanImageAdapter extends BasePagerAdapter {
    protected List<String> imagePaths = new ArrayList<String>();
    protected LayoutInflater inflater;
    protected Activity activity2;
    /**
     * Maps page position to its PhotoView. Entries are added in instantiateItem and not removed by
     * destroyItem.
     */
    protected SparseArray<PhotoView> photoViews = new SparseArray<PhotoView>();
    /**
     * Points to the holder of the page instantiated most recently, which is not necessarily the
     * page at currentPosition.
     */
    protected PhotoViewHolder currentHolder;
	/**
	 * 当前的位置
	 */
    int currentPosition = 0;

    public final void setCurrentPosition(int position) {
        currentPosition = position;
    }

    /**
     * Positions refer to the filtered list. For example, paths {"a", "", "b"} give two pages, with
     * "b" at position 1. The activity must already contain a view with id close, or findViewById
     * returns null here.
     */
    public ScanImageAdapter(Activity activity, List<String> imagePaths) {
        super(activity);
        for (String url : imagePaths) {
            if (!TextUtils.isEmpty(url)) {
                this.imagePaths.add(url);
            }
        }
        activity2 = activity;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        activity2.findViewById(R.id.close).setOnClickListener(new ScanCloseClickListener(this));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Each child is checked for a PhotoViewHolder tag whose position matches the page being
        // destroyed. Children without such a tag are skipped.
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            Object o = view.getTag();
            if (o != null && o instanceof PhotoViewHolder) {
                PhotoViewHolder temp = (PhotoViewHolder) o;
                if (temp.position == position) {
                    container.removeViewAt(i);
                }
            }
        }
    }

    @Override
    public Object	instantiateItem(ViewGroup container, int position) {
        String path = imagePaths.get(position);
        PhotoViewHolder photoHolder = new PhotoViewHolder(this);
        currentHolder = photoHolder;
        // The layout is inflated without a parent and then added to the container explicitly
        // before it is returned.
        final View photoViewLayout = layoutInflater.inflate(R.layout.list_index_content_fullscreenimageitem, null);

        photoViewLayout.setTag(photoHolder);
        photoHolder.position = position;
        photoHolder.photoView = (PhotoView) photoViewLayout.findViewById(R.id.image);
        photoHolder.progressView = photoViewLayout.findViewById(R.id.progress);
        // The progress view is stored as the PhotoView's tag, so it can be reached from the
        // PhotoView alone.
        photoHolder.photoView.setTag(photoHolder.progressView);
        if (!android.text.TextUtils.isEmpty(path)) {
            loadImage(path, photoHolder.photoView);
            photoViews.put(position, photoHolder.photoView);
        }
        container.addView(photoViewLayout);
        // The page view itself is returned as the key object for this position.
        return photoViewLayout;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

}
