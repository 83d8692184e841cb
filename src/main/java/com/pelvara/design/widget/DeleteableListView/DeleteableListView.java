/*
 * Shows a vertical, white, centred strip holding one CustomGridLayout of image tiles loaded
 * through Fresco. The public addImageView methods feed paths into the private addImage overloads.
 * In add mode, each call removes the trailing add tile (tag -1), appends the new tile wrapped with
 * a delete button, and appends a fresh add tile, so the add tile stays last. URL tiles receive
 * increasing integer tags from index; those tags are passed to the click and delete listeners, and
 * their paths are appended to mPathlist. clearImages resets both the tags and the list. Display
 * flags such as showPicBorder, isDeleteMode and mScaleType affect only tiles created after they
 * are set.
 */
package com.pelvara.design.widget.DeleteableListView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.design.utils.ImageUtil;
import com.pelvara.lib.design.R;

import java.util.ArrayList;
import java.util.List;

public class DeleteableListView extends LinearLayout {
    public static final int IMAGE_TYPE_RES = 1;
    public static final int IMAGE_TYPE_URL = IMAGE_TYPE_RES + 1;
    /**
     * A resource id used as the key for setTag(key, value), marking placeholder tiles that
     * deleteLastImageView looks for.
     */
    public static final int PLACEHOLDER_TAG = R.id.image_placeholder;
    /**
     * Static, so setMaxImageNum changes the limit for every instance. The limit is compared
     * against grid child counts.
     */
    public static int MAX_IMAGE_NUM = 24;
    private CustomGridLayout gridLayout;

    private ImageListener mImageListener;
    private ImageDeleteListener mImageDeleteListener;
    private ImageAddListener mImageAddListener;

    private Context context;


    private boolean isAddMode = true;
    private boolean isDeleteMode = false;
    private boolean showDeleteBtn = false;
    private boolean showPicBorder = false;
    private ScalingUtils.ScaleType mScaleType = ScalingUtils.ScaleType.CENTER_CROP;
    private List<String> mPathlist = new ArrayList<>();
    /**
     * Next position tag for a URL tile. Only clearImages resets it; removeImageView and
     * deleteLastImageView leave it unchanged.
     */
    private int index = 0;


    public DeleteableListView(Context context) {
        super(context);
        initView(context);
    }

    public DeleteableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * isAddMode is still true when this runs, so the grid and its add tile exist from construction
     * onwards. Later methods therefore use gridLayout without a null check.
     */
    @TargetApi(11)
    private void initView(Context context) {
        this.context = context;
        // 获取屏幕像素信息
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        wm.getDefaultDisplay().getMetrics(dm);
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        this.setBackgroundColor(Color.WHITE);

        if (isAddMode) {
            addAddImage();
        }

    }


    /**
     * Builds the add tile. The -1 tag is how addImage and getImageNum recognise it as the last
     * child. It is not wrapped by generateDisplayView, so it has no delete button.
     */
    private void addAddImage() {
        Context mContext = context;
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        builder.setActualImageScaleType(ScalingUtils.ScaleType.CENTER);
        GenericDraweeHierarchy hierarchy = builder.build();
        final SimpleDraweeView imageView = new SimpleDraweeView(mContext, hierarchy);
        imageView.setImageURI(Uri.parse("res:///" + R.drawable.attachment_plus_icon));
        imageView.setBackgroundResource(R.drawable.attachments_add_bg);
        imageView.setTag(-1);
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mImageAddListener != null) {
                    mImageAddListener.onImageAdd(view);
                }
            }
        });
        if (gridLayout == null)
            addGridView();

        gridLayout.setVisibility(View.VISIBLE);
        gridLayout.addView(imageView);
    }

    @TargetApi(11)
    private void addGridView() {
        // The grid is built with the one-argument constructor, so it keeps the field defaults and
        // only the values set here. With column mode off, the cell width comes from the measured
        // width: 4 columns with 20 px gaps.
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        gridLayout = new CustomGridLayout(context);
        gridLayout.setLayoutParams(params);
        gridLayout.setColumnNum(4);
        gridLayout.setColumnSpace(20);
        gridLayout.setLineSpace(20);
        gridLayout.setColumnMode(false);

        this.addView(gridLayout);
    }


    /**
     * This overload and the next supply false for isAdd and isPlaceHolder.
     */
    private void addImage(int type, String path, int resId, String imagePrefix) {

        addImage(type, path, resId, imagePrefix, false);

    }

    private void addImage(int type, final String path, int resId, String imagePrefix, boolean isAdd) {
        addImage(type, path, resId, imagePrefix, isAdd, false);
    }

    private void addImage(int type, final String path, int resId, String imagePrefix, boolean isAdd, boolean isPlaceHolder) {
        if (gridLayout == null)
            addGridView();
        gridLayout.setVisibility(View.VISIBLE);
        // Only a last child tagged -1 is removed, so an add tile can be appended again at the end
        // below.
        if (isAdd) {
            int count = gridLayout.getChildCount();
            if (count > 0) {
                View view = gridLayout.getChildAt(count - 1);
                if (view.getTag() instanceof Integer) {
                    int tag = (int) view.getTag();
                    if (-1 == tag) {
                        gridLayout.removeView(view);
                    }
                }
            }
        }

        Context mContext = context;
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        builder.setActualImageScaleType(mScaleType);
        builder.setPlaceholderImage(getResources().getDrawable(R.drawable.design_ic_loading_image));
        GenericDraweeHierarchy hierarchy = builder.build();
        SimpleDraweeView imageView = new SimpleDraweeView(mContext, hierarchy);

        // Before the grid's first measure pass, getColumnWidth still returns the default of 230.
        imageView.setMinimumHeight(gridLayout.getColumnWidth());
        imageView.setMinimumWidth(gridLayout.getColumnWidth());
        imageView.setAspectRatio(1);

        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mImageListener != null) {
                    mImageListener.onImageClick(view, (int) view.getTag());
                }
            }
        });

        // When isAdd is set this count runs after the add tile was removed. At the limit only
        // the toast is shown and no image is added; either way the add tile is put back below.
        if (gridLayout.getChildCount() >= MAX_IMAGE_NUM) {
            showText(R.string.max_image_num_waring);
        } else {

            switch (type) {
                // Resource tiles get no Integer tag and are made non-clickable after the listener
                // is attached. Their paths are also not recorded, so neither the click nor the
                // delete callback fires for them.
                case IMAGE_TYPE_RES: {
                    Uri uri = Uri.parse("res:///" + resId);
                    ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
                    // Decodes at the cell size instead of the source size.
                    imageRequestBuilder.setResizeOptions(new ResizeOptions(gridLayout.getColumnWidth(), gridLayout.getColumnWidth()));
                    ImageRequest request = imageRequestBuilder.build();
                    PipelineDraweeControllerBuilder controller = (PipelineDraweeControllerBuilder)
                            (PipelineDraweeControllerBuilder) (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                                    .setOldController(imageView.getController())
                                    .setImageRequest(request)
                                    .setAutoPlayAnimations(true);
                    imageView.setController(controller.build());
                    imageView.setClickable(false);
                }
                break;
                case IMAGE_TYPE_URL: {
                    imageView.setClickable(true);
                    Uri uri;
                    String realUrl;
                    if (null != imagePrefix)
                        realUrl = imagePrefix + path;
                    else
                        realUrl = path;

                    if (realUrl.startsWith("file://")) {
                        uri = Uri.parse(realUrl);
                    } else {
                        String url = ImageUtil.resolveUrl(realUrl, ImageUtil.ImageType.IAMGAE_SMALL);
                        uri = Uri.parse(url);
                    }

                    // The tag equals this tile's slot in mPathlist, which stores the raw path
                    // without the prefix. The two stay aligned only while nothing is removed.
                    imageView.setTag(index++);

                    ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
                    imageRequestBuilder.setResizeOptions(new ResizeOptions(gridLayout.getColumnWidth(), gridLayout.getColumnWidth()));
                    ImageRequest request = imageRequestBuilder.build();
                    PipelineDraweeControllerBuilder controller = (PipelineDraweeControllerBuilder)
                            (PipelineDraweeControllerBuilder) (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                                    .setOldController(imageView.getController())
                                    .setImageRequest(request)
                                    .setAutoPlayAnimations(true);
                    imageView.setController(controller.build());
                    mPathlist.add(path);
                }
                break;
            }

            View displayView = generateDisplayView(imageView);
            // The placeholder key is what deleteLastImageView searches for among the grid children.
            if (isPlaceHolder) {
                displayView.setTag(PLACEHOLDER_TAG, true);
            }
            gridLayout.addView(displayView);

        }

        if (isAdd)
            addAddImage();

    }

    /**
     * Inflates with this view as parent but without attaching, so only its layout params come from
     * this view. The delete click reads the image tag at click time and skips tiles whose tag is
     * not an Integer.
     */
    private View generateDisplayView(final ImageView imageView) {

        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_deletable_list, this, false);
        final LinearLayout container = view.findViewById(R.id.signature_container);
        ImageView delete_view = view.findViewById(R.id.delete_view);

        container.addView(imageView);
        delete_view.setVisibility(showDeleteBtn ? View.VISIBLE : View.GONE);
        delete_view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mImageDeleteListener != null && imageView.getTag() instanceof Integer) {
                    mImageDeleteListener.onImageDelete(view, (int) imageView.getTag());
                }
            }
        });

        // Outside delete mode, the container's inflated layout params are replaced by wrap-content
        // RelativeLayout params with zero margins.
        if (!isDeleteMode) {
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            containerParams.setMargins(0, 0, 0, 0);
            container.setLayoutParams(containerParams);
        }
        if (showPicBorder) {
            container.setBackground(getResources().getDrawable(R.drawable.signature_background));
        }


        return view;
    }

    private void showText(int resId) {
        Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * A null or empty path is ignored. In add mode the add tile is moved to the end after the
     * image is added.
     */
    public void addImageView(String path, String imagePrefix) {

        if (path != null && path.length() > 0) {
            if (isAddMode)
                addImage(IMAGE_TYPE_URL, path, 0, imagePrefix, true);
            else
                addImage(IMAGE_TYPE_URL, path, 0, imagePrefix);
        }
    }

    /**
     * A null list does nothing. An empty list in add mode puts the add tile back only when the
     * grid has no children, for example after clearImages.
     */
    public void addImageView(final List<String> pathList, String imagePrefix) {
        if (pathList == null)
            return;
        int size = pathList.size();
        if (0 == size && isAddMode) {
            if (gridLayout != null) {
                if (gridLayout.getChildCount() == 0) {
                    addAddImage();
                }
            }
        }

        // Lists over the limit show the toast and add only the first MAX_IMAGE_NUM paths.
        if (pathList.size() > MAX_IMAGE_NUM) {
            showText(R.string.max_image_num_waring);
            size = MAX_IMAGE_NUM;
        }


        for (int i = 0; i < size; ++i) {
            if (null != imagePrefix) {
                if (pathList.get(i).startsWith("http://") || pathList.get(i).startsWith("https://")) {
                    addImageView(pathList.get(i), null);
                } else if (pathList.get(i).startsWith("/")) {
                    addImageView(pathList.get(i), "file://");
                } else {
                    addImageView(pathList.get(i), imagePrefix);
                }
            } else {
                addImageView(pathList.get(i), null);
            }
        }
        this.invalidate();
    }

    /**
     * Adds a resource tile marked with PLACEHOLDER_TAG, keeping the add tile last.
     */
    public void addPlaceHolderImageView() {
        addImage(IMAGE_TYPE_RES, null, R.drawable.friends_sends_pictures_no, null, true, true);
    }

    public void setAddMode(boolean mode) {
        this.isAddMode = mode;
    }

    public void setMaxImageNum(int num) {
        MAX_IMAGE_NUM = num;
    }

    public void setImageListener(ImageListener listener) {
        this.mImageListener = listener;
    }

    public void setImageDeleteListener(ImageDeleteListener disposeListener) {
        this.mImageDeleteListener = disposeListener;
    }

    /**
     * The listener is stored only if add mode is on at the time of the call, so setAddMode must be
     * called first.
     */
    public void setImageAddListener(ImageAddListener disposeListener) {
        if (this.isAddMode)
            this.mImageAddListener = disposeListener;
    }

    /**
     * Enabling delete mode zeroes both grid gaps; disabling it leaves the gaps at zero.
     */
    public void setDeleteMode(boolean edit) {
        this.isDeleteMode = edit;
        if (isDeleteMode) {
            gridLayout.setColumnSpace(0);
            gridLayout.setLineSpace(0);
        }
    }

    /**
     * Updates existing tiles and sets the flag for tiles created later. The add tile has no
     * delete_view, so the lookup returns null and it is skipped.
     */
    public void showDeleteBtn(boolean show) {
        this.showDeleteBtn = show;
        int count = gridLayout.getChildCount();
        for (int i = 0; i < count; ++i) {
            View delete_view = gridLayout.getChildAt(i).findViewById(R.id.delete_view);
            if (null != delete_view) {
                delete_view.setVisibility(showDeleteBtn ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Removes whatever child is last, which is the add tile only while the add-tile ordering
     * holds.
     */
    public void removeAddImage() {
        if (isAddMode && gridLayout != null) {
            int count = gridLayout.getChildCount();

            if (count > 0) {
                gridLayout.removeViewAt(count - 1);
            }
        }
    }

    /**
     * Also removes the add tile and hides the grid. The next add makes the grid visible again.
     */
    public void clearImages() {
        if (gridLayout != null) {
            mPathlist.clear();
            index = 0;
            gridLayout.removeAllViews();
            gridLayout.setVisibility(View.GONE);
        }
    }

    public void setShowPicBorder(boolean showPicBorder) {
        this.showPicBorder = showPicBorder;
    }

    /**
     * Example: a screen width of 1075 gives (1075 - 75) / 4 = 250. With more than 4 children the
     * result is 625; otherwise it is 375.
     */
    public int getTotalHeight() {
        int itemWidth = (((WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - 75) / 4;

        if (gridLayout.getChildCount() > 4) {
            return itemWidth * 5 / 2;
        } else {
            return itemWidth * 3 / 2;
        }
    }

    public interface ImageListener {
        public abstract void onImageClick(View view, int position);
    }

    public interface ImageDeleteListener {
        public abstract void onImageDelete(View view, int position);
    }

    public interface ImageAddListener {
        public abstract void onImageAdd(View view);
    }

    /**
     * Returns the field itself, so changes made by the caller alter this view's list.
     */
    public List<String> getPathList() {
        return mPathlist;
    }

    /**
     * When the last child has the -1 tag the result is count - 1. It is count for any other
     * last child, and 0 when the grid is empty.
     */
    public int getImageNum() {
        if (gridLayout != null) {
            int count = gridLayout.getChildCount();
            if (count > 0) {
                View view = gridLayout.getChildAt(count - 1);
                if (view.getTag() instanceof Integer && -1 == (int) view.getTag())
                    return count - 1;
                return count;
            }
        }
        return 0;
    }

    /**
     * In add mode, only the first tile marked with PLACEHOLDER_TAG is removed, and only when there
     * is more than one child and no more than MAX_IMAGE_NUM. Otherwise, the last child is removed.
     */
    public void deleteLastImageView() {
        if (isAddMode) {
            if (gridLayout != null && gridLayout.getChildCount() > 1 && gridLayout.getChildCount() <= MAX_IMAGE_NUM) {
                int index = -1;
                for (int i = 0; i < gridLayout.getChildCount(); i++) {
                    View view = gridLayout.getChildAt(i);
                    if (view.getTag(PLACEHOLDER_TAG) instanceof Boolean && (boolean) view
                            .getTag(PLACEHOLDER_TAG)) {
                        index = i;
                        break;
                    }
                }
                // 没有占位图时不删除
                if (index >= 0) {
                    gridLayout.removeViewAt(index);
                }
            }
        } else if (gridLayout != null && gridLayout.getChildCount() > 0) {
            gridLayout.removeViewAt(gridLayout.getChildCount() - 1);
        }
    }

    /**
     * position is a grid child index. mPathlist and the tags of other tiles are left unchanged.
     */
    public void removeImageView(int position) {
        gridLayout.removeViewAt(position);
    }

    public void setImageScaleType(ScalingUtils.ScaleType type) {
        mScaleType = type;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
