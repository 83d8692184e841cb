/*
 * Binds remote images into Fresco SimpleDraweeView rows for list adapters, choosing a placeholder,
 * scale type and rounding hierarchy from an image type or a LEFT/RIGHT position. For animated
 * results, the four-argument getBitmap renders the first frame to a file and records its path in
 * preferences keyed by URL. Later binds of that URL show the file as a low-resolution request
 * while the full request loads. The same listener resizes views laid out at exactly 59dp square to
 * follow the image's aspect ratio. The hierarchy builders are shared across calls, and some
 * methods change their placeholder before building.
 */
package com.pelvara.app.oa.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.facebook.animated.gif.GifFrame;
import com.facebook.animated.gif.GifImage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.drawable.ScalingUtils.ScaleType;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.design.emoticon.ActionEmotion;
import com.pelvara.lib.sdk.utils.Utils;
import com.calrovel.wbg.ContextUtil;
import com.lanritor.file.utils.PhotoUtils;

public abstract class ImageListCacheAdapter<T> extends ArrayAdapter<T> {
    /**
     * Holds the Activity passed to the constructor. init reads resources and preferences from it.
     */
    protected Activity mContext;
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    /**
     * The builders are reused for every bind. A placeholder set on one stays in place for every
     * later build() until it is set again.
     */
    private GenericDraweeHierarchyBuilder leftImageHierarchyBuilder;
    private GenericDraweeHierarchyBuilder rightImageHierarchyBuilder;
    private GenericDraweeHierarchyBuilder mAvatarHierarchyBuilder;
    private GenericDraweeHierarchyBuilder actionEmotionHierarchyBuilder;
    /**
     * Maps an image URL to the file path of its saved first-frame preview. An empty string means
     * no preview has been stored.
     */
    private SharedPreferences mGifPreviewCache;

    public ImageListCacheAdapter(Activity context) {
        // Passing -1 gives the default getView no layout resource, so item views must come from a
        // subclass's getView.
        super(context, -1);
        init(context);
    }

    /**
     * Returns the drawable resource stretched to exactly scaleWidth by scaleHeight pixels, so the
     * aspect ratio is not kept. For example, a 60x40 bitmap with 240x240 targets gets scale
     * factors 4 and 6.
     */
    private Drawable getLargeBitmap(float scaleWidth, float scaleHeight, int iconRes) {
        Bitmap bitmap = BitmapFactory.decodeResource(
                mContext.getResources(), iconRes);
        // decodeResource yields null for an unknown id, such as the 0 that getIdentifier returns.
        // The error icon then stands in, and null is returned only if that also fails.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(
                    mContext.getResources(), R.drawable.emotion_load_error);
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth / width, scaleHeight / height);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
                true);
        // createBitmap can return the source bitmap itself. Recycling is skipped in that case so
        // the returned drawable does not wrap a recycled bitmap.
        if (scaledBitmap != bitmap) {
            bitmap.recycle();
        }
        return new BitmapDrawable(scaledBitmap);
    }

    private void init(Activity activity) {
        this.mContext = activity;
        // The preview cache uses this Activity's own preferences file, opened with the
        // multi-process flag.
        mGifPreviewCache = mContext.getPreferences(Context.MODE_MULTI_PROCESS);
        // One default RoundingParams instance is shared by the left, right and action-emotion
        // hierarchies.
        RoundingParams roundingParams = new RoundingParams();
        leftImageHierarchyBuilder = new GenericDraweeHierarchyBuilder(mContext.getResources()).setPlaceholderImage(R.drawable.ic_loading_image_left, ScaleType.CENTER)
                .setActualImageScaleType(ScaleType.CENTER_CROP)
                .setRoundingParams(roundingParams);
        rightImageHierarchyBuilder = new GenericDraweeHierarchyBuilder(mContext.getResources()).setPlaceholderImage(R.drawable.ic_loading_image_right, ScaleType.CENTER)
                .setActualImageScaleType(ScaleType.CENTER_CROP)
                .setRoundingParams(roundingParams);

        RoundingParams avatarRundingParams = new RoundingParams();
        avatarRundingParams.setRoundAsCircle(true);

        mAvatarHierarchyBuilder = new GenericDraweeHierarchyBuilder(mContext.getResources())
                .setPlaceholderImage(R.drawable.man100, ScalingUtils.ScaleType.FIT_CENTER)
                .setActualImageScaleType(ScaleType.FIT_CENTER)
                .setRoundingParams(avatarRundingParams);

        actionEmotionHierarchyBuilder = new GenericDraweeHierarchyBuilder(mContext.getResources()).setPlaceholderImage(R.drawable.emotion_load_error, ScaleType.CENTER)
                .setActualImageScaleType(ScaleType.CENTER_CROP)
                .setRoundingParams(roundingParams);
    }

    /**
     * Shows the remote action emotion for name, using the bundled drawable of the same suffix,
     * scaled to 120dp square, as the placeholder. No old controller is passed, so a fresh
     * controller replaces any previous one.
     */
    public void getActionEmotionBitmap(String name, SimpleDraweeView image) {

        int id = mContext.getResources().getIdentifier(
                "hz_action_emotion" + name, "drawable",
                ContextUtil.getPackageName());
        // Changing the shared builder's placeholder here affects the next action-emotion build as
        // well, which is why it is set on every call.
        actionEmotionHierarchyBuilder.setPlaceholderImage(getLargeBitmap(
                Utils.dp2px(120), Utils.dp2px(120), id),
                ScaleType.CENTER);
        String url = ActionEmotion.getUrl(name);
        image.setHierarchy(actionEmotionHierarchyBuilder.build());
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setProgressiveRenderingEnabled(true).build();
        image.setController(((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true))
                .setImageRequest(imageRequest)
                .build());
    }

    public void getBitmap(String url, SimpleDraweeView image, int position) {
        // An empty type never matches "avatar", so position alone picks the left or right
        // hierarchy.
        getBitmap(url, image, "", position);
    }

    /**
     * Any position other than LEFT (0) gets the right-side hierarchy. An empty URL gives a null
     * request, so only the placeholder shows. The avatar hierarchy uses whatever placeholder the
     * three-argument overload set last.
     */
    public void getBitmap(final String url, final SimpleDraweeView image, String type, final int position) {
        if ("avatar".equals(type)) {
            image.setHierarchy(mAvatarHierarchyBuilder.build());
        } else if (position == LEFT) {
            image.setHierarchy(leftImageHierarchyBuilder.build());
        } else {
            image.setHierarchy(rightImageHierarchyBuilder.build());
        }

        ImageDecodeOptionsBuilder decodeOptionsBuilder = new ImageDecodeOptionsBuilder();
        // Asks Fresco to decode a preview frame for animated images, which the listener below
        // captures.
        ImageDecodeOptions decodeOptions = decodeOptionsBuilder.setDecodePreviewFrame(true).build();
        ImageRequest imageRequest = TextUtils.isEmpty(url) ? null : ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true)
                .setImageDecodeOptions(decodeOptions)
                .build();

        // Passing the view's current controller lets Fresco reuse it when the view is rebound, for
        // example in a recycled row.
        AbstractDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setOldController(image.getController())
                .setAutoPlayAnimations(true).setImageRequest(imageRequest);
        final String cachedPath = mGifPreviewCache.getString(url, "");
        // The listener is attached only while no preview is stored. Once a URL has a path, later
        // binds take the else branch, and neither frame capture nor the 59dp resize runs for that
        // URL.
        if (TextUtils.isEmpty(cachedPath)) {
            builder.setControllerListener(new ControllerListener<ImageInfo>() {
                @Override
                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                }

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    if (imageInfo instanceof CloseableAnimatedImage) {
                        CloseableAnimatedImage closeableAnimatedImage = (CloseableAnimatedImage) imageInfo;
                        GifImage gifImage = (GifImage) closeableAnimatedImage.getImage();
                        if (gifImage != null) {
                            // Frame 0 is rendered at the reported image size into a fresh bitmap.
                            // The frame is disposed in finally even if rendering throws.
                            Bitmap bmp = Bitmap.createBitmap(imageInfo.getWidth(), imageInfo.getHeight(), Bitmap.Config.ARGB_8888);
                            GifFrame frame = gifImage.getFrame(0);
                            try {
                                frame.renderFrame(imageInfo.getWidth(), imageInfo.getHeight(), bmp);
                            } finally {
                                frame.dispose();
                            }
                            String path = PhotoUtils.saveBitmap(bmp);
                            if (!TextUtils.isEmpty(path)) {
                                // commit() writes synchronously, and the path is stored only when
                                // saveBitmap returned a non-empty path. The bitmap is recycled
                                // afterwards in either case.
                                mGifPreviewCache.edit().putString(url, path).commit();
                            }
                            bmp.recycle();
                        }
                    }
                    // This cast requires the view's layout params to be MarginLayoutParams.
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) image.getLayoutParams();
                    if (layoutParams.width == Utils.dp2px(59f) && layoutParams.height == Utils.dp2px(59f)) {//极小图
                        int imageWidth = imageInfo.getWidth();
                        int imageHeight = imageInfo.getHeight();
                        int newW, newH, minWidth;
                        minWidth = Utils.dp2px(60f);
                        // Wide or square images get a width of 130dp, with the height scaled and
                        // floored at 60dp. Taking one dp as one px, 400x200 gives 130x65, and
                        // 400x100 gives 130x60. Integer division truncates the scaled side.
                        if (imageWidth >= imageHeight) {
                            newW = Utils.dp2px(130f);
                            newH = imageHeight * newW / imageWidth;
                            if (newH < minWidth) {
                                newH = minWidth;
                                minWidth = newW;
                            } else {
                                minWidth = newW;
                            }
                        } else {
                            // Tall images get a height of 130dp, with the width scaled but never
                            // below 60dp. For example, 100x400 scales to 32 and is raised to 60,
                            // while 300x400 gives 97x130.
                            newH = Utils.dp2px(130f);
                            newW = imageWidth * newH / imageHeight;
                            if (newW >= minWidth) {
                                minWidth = newW;
                            }
                        }
                        layoutParams.width = minWidth;
                        layoutParams.height = newH;
                        image.requestLayout();
                    }
                }

                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable) {

                }

                @Override
                public void onRelease(String id) {

                }

                @Override
                public void onSubmit(String id, Object o) {

                }

                @Override
                public void onFailure(String id, Throwable throwable) {

                }
            });
        } else {
            // The stored preview file is shown as a low-resolution image while the full request
            // loads.
            imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + cachedPath)).build();
            builder.setLowResImageRequest(imageRequest);
        }
        image.setController(builder.build());
    }

    /**
     * Binds without decode options or a listener, so no preview is cached and no resize happens.
     * Both avatar types change the shared avatar placeholder before building, and any other type
     * uses the left hierarchy.
     */
    public void getBitmap(String url, SimpleDraweeView image, String type) {
        if (TextUtils.equals("avatar_group", type)) {
            mAvatarHierarchyBuilder.setPlaceholderImage(R.drawable.contacts_icon_group, ScaleType.FIT_CENTER);
            image.setHierarchy(mAvatarHierarchyBuilder.build());
        } else if ("avatar".equals(type)) {
            mAvatarHierarchyBuilder.setPlaceholderImage(R.drawable.man100, ScaleType.FIT_CENTER);
            image.setHierarchy(mAvatarHierarchyBuilder.build());
        } else {
            image.setHierarchy(leftImageHierarchyBuilder.build());
        }

        ImageRequest imageRequest = TextUtils.isEmpty(url) ? null : ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true)
                .build();

        image.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(image.getController())
                .setAutoPlayAnimations(true).setImageRequest(imageRequest).build());
    }
}
