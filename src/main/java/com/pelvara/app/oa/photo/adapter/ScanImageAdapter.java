/*
 * Full-screen pager over image paths, one zoomable PhotoDraweeView per page, with an action sheet
 * to collect or save the current image and to open a QR code found on screen. The caller must
 * report the shown page through setCurrentPosition, since collect and save read imagePaths and
 * imageViews at currentPosition. loadImage fills imageSizes when a non-direct image finishes
 * loading, and the collect action reads it back. A long press builds a new action sheet and then
 * decodes a screenshot; a decoded result adds one more item to that same sheet.
 */
package com.pelvara.app.oa.photo.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.c;
import com.facebook.imagepipeline.c.j;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.account.model.Account;
import com.pelvara.app.oa.core.util.CollectionHelper;
import com.pelvara.app.oa.file.model.FileSource;
import com.pelvara.app.oa.photo.ImageSaver;
import com.pelvara.app.oa.photo.activity.ScanImagesActivity;
import com.pelvara.app.oa.work.WorkNavigator;
import com.pelvara.design.dialog.actionsheet.ActionSheetDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.design.widget.photodraweeview.OnViewTapListener;
import com.pelvara.design.widget.photodraweeview.PhotoDraweeView;
import com.pelvara.design.widget.qrcode.zxing.QrCodeDecoder;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.PathUtils;
import com.pelvara.lib.sdk.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanImageAdapter extends PagerAdapter implements View.OnLongClickListener{

    /**
     * Holds only the non-empty paths given to the constructor, so pager positions index this
     * filtered list.
     */
    protected List<String> imagePaths = new ArrayList<>();
    protected LayoutInflater inflater;
    /**
     * Live page views by position, filled in instantiateItem and cleared in destroyItem;
     * saveCurrentImage checks it to know the current page exists.
     */
    protected SparseArray<PhotoDraweeView> imageViews = new SparseArray<>();
    protected TapListener tapListener;
    protected int currentPosition = 0;
    /**
     * Holder of the page most recently built by instantiateItem, which with off-screen pages can
     * differ from the visible one.
     */
    protected PageHolder currentHolder;
    protected Activity activity;
    /**
     * Sheet most recently built by showActionSheet; item handlers dismiss it and decodeQrCode adds
     * to it.
     */
    protected ActionSheetDialog actionSheet;
    /**
     * COLLECTION hides the collect item; any other value, null included, shows it.
     */
    protected FileSource fileSource;
    /**
     * Width, height and byte count of each path, set when its load completes. The collect action
     * sends zeros for a path whose load has not completed.
     */
    private final Map<String, long[]> imageSizes = new HashMap<>();

    /**
     * Tag on each page view linking it to its position and image view, so destroyItem can find it
     * among the container's children.
     */
    protected class PageHolder {
        public PhotoDraweeView photoView;
        public int position = 0;
    }

    public interface  TapListener {
        void onTap();
    }

    /**
     * Page the ViewPager last reported as primary; null until setPrimaryItem first runs.
     */
    private View primaryView;

    /**
     * The Activity's layout must contain R.id.imagedownload, as initView attaches the sheet button
     * there. A list such as ["a", "", "b"] gives two pages.
     */
    public ScanImageAdapter(Activity activity, List<String> paths) {
        inflater = activity.getLayoutInflater();

        for (String path : paths) {
            if (!TextUtils.isEmpty(path)) {
                imagePaths.add(path);
            }
        }

        initView(activity);
    }

    public void setTapListener(TapListener listener) {
        tapListener = listener;
    }

    /**
     * Paths accepted by PathUtils.isDirectUri are loaded from the path itself with one request.
     * Other paths go through ImageUtil.getImageUrl to three URLs of types IAMGAE_NOMARL,
     * IMAGE_ORIGINAL and IMAGE_MID, all given the same 2048 by 2048 argument, and only this branch
     * attaches the listener that writes imageSizes, so a direct path is always collected with
     * zeros.
     */
    protected void loadImage(final String path, PhotoDraweeView photoView) {
        c builder = com.facebook.drawee.backends.pipeline.a.a();
        if (PathUtils.isDirectUri(path)) {
            ImageRequest imageRequest = ImageRequestBuilder
                    .a(Uri.parse(path))
                    .b(true)
                    .a(new com.facebook.imagepipeline.common.c(2048, 2048))
                    .l();
            builder.b(imageRequest)
                    .a(photoView.getController())
                    .a(true);
        } else {
            final ImageRequest requestNormal = ImageRequestBuilder
                    .a(Uri.parse(ImageUtil.getImageUrl(path, ImageUtil.ImageType.IAMGAE_NOMARL)))
                    .a(new com.facebook.imagepipeline.common.c(2048, 2048))
                    .l();
            final ImageRequest requestOriginal = ImageRequestBuilder
                    .a(Uri.parse(ImageUtil.getImageUrl(path, ImageUtil.ImageType.IMAGE_ORIGINAL)))
                    .a(new com.facebook.imagepipeline.common.c(2048, 2048))
                    .l();
            final ImageRequest requestLess = ImageRequestBuilder
                    .a(Uri.parse(ImageUtil.getImageUrl(path, ImageUtil.ImageType.IMAGE_MID)))
                    .a(new com.facebook.imagepipeline.common.c(2048, 2048))
                    .l();
            ImageRequest[] requests = {requestNormal, requestOriginal};
            builder.c(requestLess)
                    .a(requests)
                    .a(photoView.getController())
                    .a(true)
                    .a(new com.facebook.drawee.controller.c() {
                        @Override
                        public void a(String id, Object imageInfo, Animatable anim) {
                            updateImageSize(id, (com.facebook.imagepipeline.g.f) imageInfo, anim);
                        }

                        @Override
                        public void a(String id, Object imageInfo) {

                        }

                        @Override
                        public void b(String id, Object imageInfo) {
                            onIntermediateInfo(id, (com.facebook.imagepipeline.g.f) imageInfo);
                        }

                        // Keys the entry by the path captured from loadImage, not by the id
                        // argument, so reloading the same path overwrites the earlier entry.
                        public void updateImageSize(String id, com.facebook.imagepipeline.g.f imageInfo, Animatable anim) {
                            // look up the cached file: original first, then normal, then mid size
                            com.facebook.cache.common.b cacheKey = j.a().c(requestOriginal, null);
                            com.facebook.a.a resource = com.facebook.imagepipeline.d.j.a().h().a(cacheKey);
                            if (resource == null) {
                                cacheKey = j.a().c(requestNormal, null);
                                resource = com.facebook.imagepipeline.d.j.a().h().a(cacheKey);
                                if (resource == null) {
                                    cacheKey = j.a().c(requestLess, null);
                                    resource = com.facebook.imagepipeline.d.j.a().h().a(cacheKey);
                                }
                            }
                            // If none of the three requests is found in the cache, the byte count
                            // is 0.
                            long fileSize = 0;
                            if (resource != null) {
                                fileSize = ((com.facebook.a.b) resource).c().length();
                            }
                            imageSizes.put(path, new long[]{imageInfo.a(), imageInfo.b(), fileSize});
                        }

                        public void onIntermediateInfo(String id, com.facebook.imagepipeline.g.f imageInfo) {

                        }

                        @Override
                        public void a(String id, Throwable throwable) {

                        }

                        @Override
                        public void b(String id, Throwable throwable) {

                        }

                        @Override
                        public void a(String id) {

                        }
                    });
        }
        photoView.setController(builder.k());
    }

    /**
     * Also sets activity, which every sheet action and the QR decode use, so it has to run before
     * them; the constructor calls it. findViewById returns null if the layout lacks
     * R.id.imagedownload, and this call then throws.
     */
    protected void initView(Activity activity) {
        this.activity = activity;
        activity.findViewById(R.id.imagedownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showActionSheet();
            }
        });
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    public void setFileSource(FileSource fileSource) {
        this.fileSource = fileSource;
    }

    /**
     * Builds a new sheet on every call and stores it in actionSheet, replacing the previous one.
     */
    public void showActionSheet() {
        List<ActionSheetItem> sheetItems = new ArrayList<>();
        if (fileSource != FileSource.COLLECTION) {
            sheetItems.add(new ActionSheetItem(activity.getString(R.string.actionsheet_collection), new ActionSheetItem.OnItemClickListener() {
                @Override
                public void onItemClick(View v, Dialog d) {
                    actionSheet.dismiss();
                    //收藏
                    String url = imagePaths.get(currentPosition);
                    // Collects the raw path at currentPosition, with the size and byte count from
                    // the last completed load of that path.
                    long[] size = imageSizes.get(url);
                    // A path from the direct-URI branch never gets an entry either. Values go as
                    // strings, e.g. width 1200, height 800 and 350000 bytes become "1200", "800"
                    // and "350000".
                    if (size == null) {
                        size = new long[3];
                    }
                    CollectionHelper.addToCollection(activity, null, null, Account.getInstance().getUserId(), url,
                            size[0] + "", size[1] + "", size[2] + "", "");
                }
            }));
        }
        sheetItems.add(new ActionSheetItem(activity.getString(R.string.folder_actionsheet_save_to_local), new ActionSheetItem.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Dialog d) {
                //保存到本地
                if (ScreenUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    saveCurrentImage();
                } else {
                    if (activity instanceof ScanImagesActivity) {
                        ScanImagesActivity imagesActivity = (ScanImagesActivity) activity;
                        imagesActivity.checkStoragePermission(0);
                    }
                }
                actionSheet.dismiss();
            }
        }));
        actionSheet = new ActionSheetDialog(activity, sheetItems, true);
        actionSheet.show();
    }

    /**
     * Saves only when a page view is registered at currentPosition, and passes the raw path parsed
     * as a Uri rather than the view's pixels.
     */
    public void saveCurrentImage() {
        PhotoDraweeView view = imageViews.get(currentPosition);
        if (view != null) {
            ImageSaver.saveImage(Uri.parse(imagePaths.get(currentPosition)), activity);
        }
    }


    /**
     * Has to track the pager's visible page, as collect and save both use this index.
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Finds the page by its PageHolder tag rather than by the object argument. The imageViews
        // entry is dropped only if it still holds this holder's view, so a newer page registered
        // at the same position is kept.
        for (int i = 0; i < container.getChildCount(); i++) {
            Object o = container.getChildAt(i).getTag();
            if (o != null && o instanceof PageHolder && ((PageHolder) o).position == position) {
                if (imageViews.get(position) == ((PageHolder) o).photoView) {
                    imageViews.remove(position);
                }
                container.removeViewAt(i);
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view and its holder are linked through the tag so destroyItem can match them later.
        String path = imagePaths.get(position);
        currentHolder = new PageHolder();
        View v = inflater.inflate(R.layout.scan_image_item, container, false);
        v.setTag(currentHolder);
        currentHolder.position = position;
        currentHolder.photoView = (PhotoDraweeView) v.findViewById(R.id.scan_image);
        if (!TextUtils.isEmpty(path)) {
            loadImage(path, currentHolder.photoView);
            imageViews.put(position, currentHolder.photoView);
        }
        // A long press opens the sheet and starts QR decoding; a single tap is forwarded to
        // tapListener when one is set.
        currentHolder.photoView.setOnLongClickListener(this);
        currentHolder.photoView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (tapListener != null) {
                    tapListener.onTap();
                }
            }
        });
        container.addView(v);
        return v;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager recreate pages on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public boolean onLongClick(View v) {
        // Order matters: showActionSheet assigns actionSheet before decodeQrCode may add its item
        // to it.
        showActionSheet();
        decodeQrCode();
        return true;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Remembers the ViewPager's current page view for getPrimaryView and getPrimaryImageView.
        primaryView = (View) object;
    }

    public View getPrimaryView() {
        return primaryView;
    }

    public ImageView getPrimaryImageView() {
        // Throws if called before setPrimaryItem has run, since primaryView is still null then.
        return (ImageView) primaryView.findViewById(R.id.scan_image);
    }

    private void decodeQrCode() {
        // Decodes from a screenshot of the whole activity, not from the image file, so only what
        // is on screen is scanned; a null screenshot skips decoding.
        final Bitmap bitmap = ScreenUtils.takeScreenshot(activity);
        if (bitmap != null) {
            QrCodeDecoder.DecodeCallback listener = new QrCodeDecoder.DecodeCallback() {
                @Override
                public void onDecoded(final String url) {
                    // The bitmap is recycled in both callbacks, so nothing may use it once
                    // decoding reports back.
                    bitmap.recycle();
                    if (!TextUtils.isEmpty(url)) {
                        // Adds the open item to the sheet held in actionSheet; tapping it
                        // dismisses the sheet, finishes this activity and passes the decoded text
                        // to WorkNavigator.handleScanResult.
                        ActionSheetItem sheetItem = new ActionSheetItem(activity.getString(R.string.actionsheet_decode_qrcode),
                                new ActionSheetItem.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View v, Dialog d) {
                                        actionSheet.dismiss();
                                        activity.finish();
                                        WorkNavigator.handleScanResult(activity, url);
                                    }
                                });
                        actionSheet.addItem(sheetItem);
                    }
                }

                @Override
                public void onFailed() {
                    bitmap.recycle();
                }
            };
            QrCodeDecoder.decode(bitmap, listener);
        }
    }
}
