/*
 * Shows a list of image URLs as zoomable pages in a ViewPager and offers actions on the page the
 * caller marks as current. Each remote page loads through Fresco, and a listener records the
 * page's decoded width, height and cached file size in imageInfos. The forward, net-disk and
 * collection actions later copy those values back through readCurrentImageInfo. Actions appear in
 * an action sheet opened by the activity's download button or a long press. A long press first
 * builds the sheet, then decodes any QR code in a screenshot and appends a decode entry to that
 * same sheet. currentPosition changes only through setCurrentPosition, so the caller must keep it
 * in step with the pager.
 */
package com.pelvara.app.oa.file.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.collection.CollectionUtil;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.work.ZXingScanUtils;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.design.widget.photodraweeview.OnViewTapListener;
import com.pelvara.design.widget.photodraweeview.PhotoDraweeView;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.file.model.CommonFileModel;
import com.pelvara.app.oa.file.model.FileSource;
import com.lanritor.file.utils.PhotoUtils;
import com.lanritor.libzxing.QRCodeDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ScanImages Adapter
 */

public class ScanImageAdapter extends PagerAdapter implements View.OnLongClickListener {
    /**
     * Only non-empty URLs are kept, so an index here is the page position used by every other map
     * and method.
     */
    protected List<String> imageUrls = new ArrayList<>();
    /**
     * Filled in instantiateItem, keyed by page position; destroyItem leaves these entries in
     * place.
     */
    protected SparseArray<PhotoDraweeView> pageViews = new SparseArray();
    protected LayoutInflater inflater;
    protected int currentPosition = 0;//当前位置
    /**
     * Decides which action-sheet entries appear; it is set only through setSourceType, not by the
     * constructor, so it stays null until then and every entry is offered.
     */
    protected FileSource sourceType;//文件来源
    /**
     * Set from the constructor argument; only isOutsideSource reads it, to decide whether URLs are
     * rewritten through ImageUtil.
     */
    protected FileSource originSource;
    protected Activity activity;
    protected ActionSheetAlertDialog sheetDialog;
    /**
     * Overwritten by each instantiateItem call, so it refers to the most recently built page, not
     * necessarily the visible one.
     */
    protected ViewHolder viewHolder;
    protected ImageClickListener tapListener;
    /**
     * Set by setPrimaryItem; null until the pager first reports a primary page.
     */
    private View currentView;
    /**
     * imageWidth, imageHeight and fileSize are scratch values: the load listener writes them for
     * whichever page finished last, and readCurrentImageInfo reloads them for currentPosition
     * before each use.
     */
    private int imageWidth;
    private int imageHeight;
    private long fileSize;
    /**
     * Per position, {width, height, cached bytes}; only remote loads write here, so file-URI pages
     * read as zeros.
     */
    private final SparseArray<long[]> imageInfos = new SparseArray<>();
    /**
     * While set, long presses do nothing but still report themselves handled, and no action sheet
     * opens.
     */
    private boolean disabled;

    /**
     * Dropping empty URLs shifts positions, e.g. ["a", "", "b"] gives two pages, with "b" at
     * position 1. initActivity requires the activity layout to contain R.id.imagedownload.
     */
    public ScanImageAdapter(Activity activity, List<String> urls, FileSource sourceType) {
        this.inflater = activity.getLayoutInflater();
        this.originSource = sourceType;
        for (String url : urls) {
            if (!TextUtils.isEmpty(url))
                imageUrls.add(url);
        }
        initActivity(activity);
    }

    /**
     * The screenshot covers the whole activity, so any QR code visible on screen is decoded. The
     * bitmap is recycled in both callbacks. On success the entry is added to sheetDialog, which
     * onLongClick creates just before calling this method.
     */
    private void scanQrCode() {
        Bitmap bitmap = Utils.takeScreenshot(activity);
        if (bitmap == null) {
            return;
        }
        QRCodeDecoder.decodeQRCode(bitmap, new QRCodeDecoder.DecodeQRCodeListener() {
            @Override
            public void onDecodeFailed() {
                bitmap.recycle();
            }

            @Override
            public void onDecodeSuccess(final String s) {
                bitmap.recycle();
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                sheetDialog.addItem(new ActionSheetItem(activity.getString(R.string.actionsheet_decode_qrcode), new ActionSheetItem.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(View view, Dialog actionSheetDialog) {
                        sheetDialog.dismiss();
                        // Hands the decoded text to the scan handler and closes this viewer.
                        new ZXingScanUtils().onScanQRCodeSuccess(activity, s);
                        activity.finish();
                    }
                }));
            }
        });
    }

    /**
     * OUTSIDE URLs are requested exactly as given; every other source is rewritten into
     * size-specific URLs by ImageUtil.
     */
    private boolean isOutsideSource() {
        return FileSource.OUTSIDE == originSource;
    }

    /**
     * A missing entry, either because the page has not finished loading or because it is a file
     * URI, yields zeros rather than keeping the previous page's values.
     */
    private void readCurrentImageInfo() {
        long[] info = imageInfos.get(currentPosition);
        imageWidth = info == null ? 0 : (int) info[0];
        imageHeight = info == null ? 0 : (int) info[1];
        fileSize = info == null ? 0 : info[2];
    }

    /**
     * Pages are matched by the ViewHolder position tag set in instantiateItem, not by the object
     * argument.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        for (int i = 0; i < container.getChildCount(); i++) {
            Object tag = container.getChildAt(i).getTag();
            if (tag instanceof ViewHolder) {
                int objPosition = ((ViewHolder) tag).position;
                if (objPosition == position) {
                    container.removeViewAt(i);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    /**
     * The file id is the text after the last '/', e.g. ".../file/abc123" gives "abc123"; a URL
     * ending in '/' gives an empty id and nothing is forwarded. The picker is opened from the
     * application's top activity with the built picture message already stored in MessageAction.
     */
    public void forwardToContact() {

        String imageUrl = imageUrls.get(currentPosition);
        String fileId = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);

        if (TextUtils.isEmpty(fileId)) {
            return;
        }

        MessageAction.getInstance().forwardType = 1;
        MessageAction.getInstance().openChatmsgPage = false;
        ArrayList<ChatMessage> sends = new ArrayList<ChatMessage>();
        // Height, width and size are those the listener in loadImage recorded for the current page,
        // so they stay 0 until that page's load finishes.
        readCurrentImageInfo();
        ChatMessage message = MessageAction.getInstance().buildPicMessage(fileId, imageHeight + "", imageWidth + "", fileSize + "");
        message.targetId = "";
        message.targetType = "";
        sends.add(message);
        MessageAction.getInstance().forwardMessages = sends;

        final ContactBookParam param = ContactBookParam.buildSingleSelectForForword("选择联系人", ChatListManager.getInstance().getVisibleChatIds(), MessageAction.buildISelect());
        ContactBookActivity.runActivity(WbgApplicationLike.topActivity, param, false);
    }

    /**
     * A file URI gets a single request with no listener. A remote URL gets a mid-size
     * low-resolution request plus a first-available pair of normal and original. Every request
     * caps decoding at 5120 px per side (5 × 1024). Passing the old controller lets Fresco reuse
     * it when a page view is reloaded.
     */
    protected void loadImage(String url, final PhotoDraweeView photoView) {
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        if (FileUtils.isFileUri(url)) {
            ImageRequestBuilder imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
            ResizeOptions resizeOptions = new ResizeOptions(5 * 1024, 5 * 1024, 5 * 1024);
            imageRequest.setLocalThumbnailPreviewsEnabled(true);
            imageRequest.setResizeOptions(resizeOptions);
            builder.setImageRequest(imageRequest.build()).setOldController(photoView.getController()).setAutoPlayAnimations(true);
        } else {
            ResizeOptions resizeOptions = new ResizeOptions(5 * 1024, 5 * 1024, 5 * 1024);
            ImageRequestBuilder smallImageBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(isOutsideSource() ? url : ImageUtil.getImageUrl(url, ImageUtil.ImageType.IAMGAE_NOMARL)));
            smallImageBuilder.setResizeOptions(resizeOptions);

            final ImageRequest smallImageRequest = smallImageBuilder.build();

            ImageRequestBuilder originalImageBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(isOutsideSource() ? url : ImageUtil.getImageUrl(url, ImageUtil.ImageType.IMAGE_ORIGINAL)));
            originalImageBuilder.setResizeOptions(resizeOptions);

            final ImageRequest originalImageRequest = originalImageBuilder.build();

            ImageRequestBuilder midImageBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(isOutsideSource() ? url : ImageUtil.getImageUrl(url, ImageUtil.ImageType.IMAGE_MID)));
            midImageBuilder.setResizeOptions(resizeOptions);

            final ImageRequest midImageRequest = midImageBuilder.build();

            ImageRequest[] imageReqs = new ImageRequest[]{smallImageRequest, originalImageRequest};
            // Only the remote branch attaches this listener, so size info is recorded only for
            // remote images.
            builder.setLowResImageRequest(midImageRequest).setFirstAvailableImageRequests(imageReqs).setOldController(photoView.getController()).setAutoPlayAnimations(true).setControllerListener(new ControllerListener<ImageInfo>() {
                @Override
                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                }

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    // Looks for the encoded bytes in Fresco's main disk cache in the order
                    // original, normal, mid, and takes the first file found as the size. The cast
                    // assumes the disk cache hands back file-backed resources.
                    CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(originalImageRequest, null);
                    BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(key);

                    if (resource == null) {
                        key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(smallImageRequest, null);
                        resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(key);
                        if (resource == null) {
                            key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(midImageRequest, null);
                            resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(key);
                        }
                    }

                    long size = 0;
                    if (resource != null) {
                        size = ((FileBinaryResource) resource).getFile().length();
                        // fileSize is also updated directly, but callers reread it per page
                        // through readCurrentImageInfo.
                        fileSize = size;
                    }

                    imageWidth = imageInfo.getWidth();
                    imageHeight = imageInfo.getHeight();
                    // The position is found by matching the view instance in pageViews. That entry
                    // is put right after loadImage returns in instantiateItem; if it is missing,
                    // index is -1 and nothing is recorded.
                    int index = pageViews.indexOfValue(photoView);
                    if (index >= 0) {
                        imageInfos.put(pageViews.keyAt(index), new long[]{imageWidth, imageHeight, size});
                    }
                }

                @Override
                public void onRelease(String id) {
                }

                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable) {
                }

                @Override
                public void onFailure(String id, Throwable throwable) {

                }

                @Override
                public void onSubmit(String id, Object callerContext) {

                }
            });
        }
        photoView.setController(builder.build());
    }

    /**
     * The returned object is the inflated view itself, which isViewFromObject compares by
     * identity. The holder tag carries the position that destroyItem matches against.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String url = imageUrls.get(position);
        viewHolder = new ViewHolder();
        View view = inflater.inflate(R.layout.scan_image_item, container, false);
        //设置viewHolder属性
        view.setTag(viewHolder);
        viewHolder.position = position;
        viewHolder.photoView = view.findViewById(R.id.scan_image);
        // Constructor filtering means url is normally non-empty here; without a URL the page is
        // not cached, so saveToLocal would do nothing for it.
        if (!TextUtils.isEmpty(url)) {
            loadImage(url, viewHolder.photoView);
            //缓存PhotoView
            pageViews.put(position, viewHolder.photoView);
        }
        viewHolder.photoView.setOnLongClickListener(this);
        // 设置image点击事件
        viewHolder.photoView.setOnViewTapListener(new OnViewTapListener() {

            @Override
            public void onViewTap(View view, float x, float y) {
                if (null != tapListener) {
                    tapListener.onImageTapped();
                }
            }
        });

        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 返回全部图片地址
     */
    public List<String> getImageUrls() {
        return imageUrls;
    }

    /**
     * Returns null until setPrimaryItem has run.
     */
    public ImageView getCurrentImageView() {
        return currentView == null ? null : (ImageView) currentView.findViewById(R.id.scan_image);
    }

    public View getCurrentView() {
        return currentView;
    }

    /**
     * Reached from the constructor, so the download button's listener is wired before any page
     * exists.
     */
    protected void initActivity(Activity activity) {
        this.activity = activity;
        activity.findViewById(R.id.imagedownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionSheet();
            }
        });
    }

    /**
     * Requires a built page view at currentPosition. It saves from the URL as stored, not from the
     * ImageUtil-rewritten variants.
     */
    public void saveToLocal() {
        if (pageViews.size() == 0) {
            return;
        }
        PhotoDraweeView drawableDetailView = pageViews.get(currentPosition);
        if (drawableDetailView == null) {
            return;
        }
        String imageUrl = imageUrls.get(currentPosition);
        PhotoUtils.saveImageToAlbum(Uri.parse(imageUrl), activity);
    }

    /**
     * Reporting every page as gone makes the pager rebuild all pages on notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true even when disabled consumes the press so nothing else reacts to it.
        if (disabled) return true;
        // The sheet must exist before scanQrCode, because a successful decode appends to
        // sheetDialog.
        showActionSheet();
        scanQrCode();
        return true;
    }

    /**
     * Uses the same file-id rule as forwardToContact; the type is always reported as image/jpeg.
     * The size is the cached byte count, or 0 if the page never finished loading.
     */
    public void saveToNetDisk() {
        String imageUrl = imageUrls.get(currentPosition);
        String fileId = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);

        if (TextUtils.isEmpty(fileId)) {
            return;
        }
        readCurrentImageInfo();
        CommonFileModel fileModel = new CommonFileModel();
        fileModel.id = fileId;
        fileModel.name = fileId;
        fileModel.type = "image/jpeg";
        fileModel.url = NetConstants.getFileUrl(fileId);
        fileModel.length = "" + fileSize;

        NetDiskModule.getInstance().saveFilesToNetDisk(activity, new ArrayList<>(), Collections.singletonList(fileModel));
        // -1 is Snackbar.LENGTH_SHORT. The message is shown as soon as the save call returns.
        Snackbar.make(getCurrentImageView(), "保存到网盘成功", -1).show();
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setSourceType(FileSource sourceType) {
        this.sourceType = sourceType;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager passes the object returned by instantiateItem, which is the page view.
        this.currentView = (View) object;
    }

    public void setImageClickListener(ImageClickListener listener) {
        this.tapListener = listener;
    }

    /**
     * Each call builds a new dialog and replaces sheetDialog, so the QR entry added later goes
     * into the newest sheet. Forward and save-to-local are always offered. Net disk is hidden for
     * NET_DISK sources, and collection is hidden for COLLECTION sources.
     */
    public void showActionSheet() {
        // While disabled, no sheet is built.
        if (disabled) return;
        List<ActionSheetItem> actionItems = new ArrayList<ActionSheetItem>();
        actionItems.add(new ActionSheetItem("转发给联系人", new ActionSheetItem.OnSheetItemClickListener() {

            @Override
            public void onItemClick(View view, Dialog actionSheetDialog) {
                sheetDialog.dismiss();
                forwardToContact();
            }
        }));
        if (sourceType != FileSource.NET_DISK) {
            actionItems.add(new ActionSheetItem("保存至网盘", new ActionSheetItem.OnSheetItemClickListener() {

                @Override
                public void onItemClick(View view, Dialog actionSheetDialog) {
                    sheetDialog.dismiss();
                    saveToNetDisk();
                }
            }));
        }
        if (sourceType != FileSource.COLLECTION) {
            actionItems.add(new ActionSheetItem(activity.getString(R.string.actionsheet_collection),
                    new ActionSheetItem.OnSheetItemClickListener() {

                        @Override
                        public void onItemClick(View view, Dialog actionSheetDialog) {
                            sheetDialog.dismiss();
                            String imageUrl = imageUrls.get(currentPosition);
                            readCurrentImageInfo();
                            CollectionUtil.collectPicPreview(activity, imageUrl,
                                    String.valueOf(imageWidth),
                                    String.valueOf(imageHeight),
                                    String.valueOf(fileSize));
                        }
                    }));
        }
        actionItems.add(new ActionSheetItem(activity.getString(R.string.folder_actionsheet_save_to_local), new ActionSheetItem.OnSheetItemClickListener() {

            @Override
            public void onItemClick(View view, Dialog actionSheetDialog) {
                // Before Android R, writing needs WRITE_EXTERNAL_STORAGE. Without it, the request
                // is delegated to ScanImagesActivity, and any other activity gets no save. From
                // Android R on, or with permission already granted, the image is saved directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !Utils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (activity instanceof ScanImagesActivity) {
                        ((ScanImagesActivity) activity).checkStoragePermission(0);
                    }
                } else {
                    saveToLocal();
                }
                sheetDialog.dismiss();
            }
        }));
        sheetDialog = new ActionSheetAlertDialog(activity, actionItems, true);
        sheetDialog.show();
    }

    public interface ImageClickListener {
        void onImageTapped();
    }

    /**
     * The position here is what destroyItem uses to find the page's view in the container.
     */
    protected class ViewHolder {
        public int position = 0;
        public PhotoDraweeView photoView;
    }
}
