/*
 * Feeds a ViewPager one new ImageView per PreviewItem, added in instantiateItem and removed in
 * destroyItem; the view itself serves as the page key. The shared image loader fetches each
 * picture with memory and disc caching. setItems swaps the list without notifying, so callers call
 * notifyDataSetChanged afterwards for the pager to see the change.
 */
package com.pelvara.oa.adapter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over pictures to preview, one full-size picture a page: a local path or a web address,
 * or the edited copy when there is one.
 */
public class PreviewAdapter extends PagerAdapter {

    private final Context context;
    private final DisplayImageOptions options;
    /**
     * Never null: setItems substitutes an empty list for null, so getCount can read size directly.
     */
    private List<PreviewItem> items = new ArrayList<PreviewItem>();

    public PreviewAdapter(Context context) {
        this.context = context;
        this.options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
    }

    /**
     * Returns the live list, so edits made through it show after the next notifyDataSetChanged.
     */
    public List<PreviewItem> getItems() {
        return items;
    }

    public void setItems(List<PreviewItem> items) {
        this.items = items != null ? items : new ArrayList<PreviewItem>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches its key only when they are the same object, since instantiateItem returns
        // the very ImageView it adds.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is rebuilt on notifyDataSetChanged, so a removed picture disappears at once.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PreviewItem item = items.get(position);
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // An edited copy wins whenever newPath is non-empty; otherwise the original path is shown.
        String path = TextUtils.isEmpty(item.newPath) ? item.path : item.newPath;
        if (path != null && !path.startsWith("http://") && !path.startsWith("https://") && !path.startsWith("file://")) {
            path = "file://" + path;
        }
        ImageLoader.getInstance().displayImage(path, view, options);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * One picture of a preview: its path (local or web), the path of an edited copy, and whether
     * it is still selected. Parcelable, so item lists travel between screens.
     */
    public static class PreviewItem implements Parcelable {

        public String path;
        public String newPath;
        /**
         * New items start selected.
         */
        public boolean selected = true;

        public PreviewItem() {
        }

        /**
         * Reads the fields in the same order writeToParcel writes them, so the two must always
         * change together.
         */
        protected PreviewItem(Parcel in) {
            path = in.readString();
            newPath = in.readString();
            selected = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(path);
            dest.writeString(newPath);
            // The boolean travels as one byte: 1 for selected, 0 otherwise.
            dest.writeByte((byte) (selected ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PreviewItem> CREATOR = new Creator<PreviewItem>() {
            @Override
            public PreviewItem createFromParcel(Parcel in) {
                return new PreviewItem(in);
            }

            @Override
            public PreviewItem[] newArray(int size) {
                return new PreviewItem[size];
            }
        };
    }
}
