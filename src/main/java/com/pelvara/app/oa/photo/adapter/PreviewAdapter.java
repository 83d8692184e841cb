/*
 * Pages a list of PreviewItem entries in a ViewPager, showing each item's edited image when one
 * exists and otherwise the original. Each page view carries its item as tag. loadImage sizes the
 * image view from the decoded image's aspect ratio compared with screenRatio, the shape of the
 * area left for previews. PreviewItem is Parcelable so it can be put into an Intent or Bundle.
 */
package com.pelvara.app.oa.photo.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PreviewAdapter extends PagerAdapter {
    /**
     * Width over height of the preview area, which is screen height less status bar and 100 dp;
     * e.g. 1080 / (1920 - 72 - 300) ≈ 0.70. The float cast keeps the division from truncating.
     */
    protected float screenRatio;
    private List<PreviewItem> items = new ArrayList<PreviewItem>();
    private Context context;

    public PreviewAdapter(Context context) {
        this.context = context;
        screenRatio = (float) Utils.getScreenWidth(context) / (Utils.getScreenHeight(context) - Utils.getStatusBarHeight(context) - Utils.dp2px(100));

    }

    public List<PreviewItem> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list itself; the pager only picks up the change after
     * notifyDataSetChanged.
     */
    public void setItems(List<PreviewItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // setItems may store null, so the count treats that as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager rebuild every page on notifyDataSetChanged, so changed
        // paths show up.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent and added to the container by hand; the returned view is also
        // the object matched in isViewFromObject.
        View view = View.inflate(context, R.layout.preview_item, null);
        PreviewItem item = items.get(position);
        view.setTag(item);
        // A non-empty filterPath wins over originPath.
        loadImage((SimpleDraweeView) view.findViewById(R.id.img_view), TextUtils.isEmpty(item.filterPath) ? item.originPath : item.filterPath);
        container.addView(view);
        return view;
    }


    public void loadImage(final SimpleDraweeView view, String url) {
        BaseControllerListener<Object> controllerListener = new BaseControllerListener<Object>() {
            @Override
            public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
                onIntermediateInfo(id, (ImageInfo) imageInfo);
            }

            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                onImageInfo(id, (ImageInfo) imageInfo, animatable);
            }


            public void onIntermediateInfo(String id, @Nullable ImageInfo imageInfo) {

            }

            public void onImageInfo(String id,
                                    @Nullable ImageInfo imageInfo,
                                    @Nullable Animatable anim) {
                // Null info leaves the view's size unchanged.
                if (imageInfo == null)
                    return;
                // An image narrower than the preview area is given the width that fills its
                // height: with area height 1548 and a 1000x2000 image, ratio 0.5 < 0.70 gives
                // width 774. Wider images keep their layout width and only get the aspect ratio.
                float ratio = imageInfo.getWidth() / (float) imageInfo.getHeight();
                if (ratio < screenRatio) {
                    view.getLayoutParams().width = (int) ((Utils.getScreenHeight(context) - Utils.getStatusBarHeight(context) - Utils.dp2px(100)) * ratio);
                }
                view.setAspectRatio(ratio);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
            }
        };

        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://")) {
            if (url.startsWith("/"))
                url = "file://" + url;
            else url = "";
        }

        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setControllerListener(controllerListener);
        builder.setAutoPlayAnimations(true);
        view.setController(builder.build());
    }


    public static class PreviewItem implements Parcelable {
        public String originPath;
        public String filterPath;
        public boolean selected = true;
        public long timestamp;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Write order must match readItem: originPath, filterPath, selected as 1 or 0, then
            // timestamp.
            parcel.writeString(originPath);
            parcel.writeString(filterPath);
            parcel.writeInt(selected ? 1 : 0);
            parcel.writeLong(timestamp);
        }

        public static final Creator<PreviewItem> CREATOR = new Creator() {
            @Override
            public PreviewItem createFromParcel(Parcel parcel) {
                return readItem(parcel);
            }

            @Override
            public PreviewItem[] newArray(int i) {
                return newItemArray(i);
            }

            public PreviewItem readItem(Parcel parcel) {
                PreviewItem item = new PreviewItem();
                item.originPath = parcel.readString();
                item.filterPath = parcel.readString();
                // Only 1 reads back as true, matching the 1/0 written in writeToParcel.
                item.selected = parcel.readInt() == 1;
                item.timestamp = parcel.readLong();
                return item;
            }

            public PreviewItem[] newItemArray(int i) {
                return new PreviewItem[i];
            }
        };

        @Override
        public String toString() {
            // timestamp is left out of the text.
            return "Item :" + "  originPath=" + originPath + "  ," + "  filterPath=" + filterPath + " , selected=" + selected;
        }
    }

}
