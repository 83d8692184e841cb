/*
 * Collects an image source, an optional target size, placeholder and failure drawables and a
 * target SimpleDraweeView into a private Builder, then hands them to Fresco in load(). Callers
 * chain create(), one of the three source setters, any optional settings and into(view), and call
 * load() last. load() reads the view first, so into() must have been called before it or a
 * NullPointerException follows.
 */
package com.pelvara.app.oa.file.utils;

import android.net.Uri;
import android.support.annotation.DrawableRes;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class SimpleImageLoader {


    /**
     * Holds the pending settings. Zero in width, height or a resource id means "not set", because
     * load() applies only values above zero.
     */
    private static class Builder {
        private int width;
        private int height;
        private int placeholderResId;
        private int failureResId;
        private Uri uri;
        private SimpleDraweeView view;
    }

    private Builder builder;

    private SimpleImageLoader() {
        builder = new Builder();
    }

    public static SimpleImageLoader create() {
        return new SimpleImageLoader();
    }

    public SimpleImageLoader setResourceId(int id) {
        builder.uri = Uri.parse("res:///" + id);
        return this;
    }

    public SimpleImageLoader setUri(Uri uri) {
        builder.uri = uri;
        return this;
    }

    public SimpleImageLoader setUriString(String uri) {
        builder.uri = Uri.parse(uri);
        return this;
    }

    /**
     * Rounds to the nearest pixel, e.g. 99.6 becomes 100. Both results must be above zero for
     * load() to apply a resize.
     */
    public SimpleImageLoader resize(float width, float height) {
        builder.width = Math.round(width);
        builder.height = Math.round(height);
        return this;
    }

    public SimpleImageLoader setFailureImage(@DrawableRes int resId) {
        builder.failureResId = resId;
        return this;
    }

    public SimpleImageLoader setPlaceholderImage(@DrawableRes int resId) {
        builder.placeholderResId = resId;
        return this;
    }

    public SimpleImageLoader into(SimpleDraweeView view) {
        builder.view = view;
        return this;
    }

    public void load() {
        // Reuses the view's current hierarchy so its other settings are kept. A default one is
        // built only when the view has none.
        GenericDraweeHierarchy hierarchy = builder.view.getHierarchy();
        if (hierarchy == null) {
            hierarchy = new GenericDraweeHierarchyBuilder(builder.view.getResources())
                    .build();
        }
        // An id of zero or below leaves whatever placeholder the hierarchy already had.
        if (builder.placeholderResId > 0) {
            hierarchy.setPlaceholderImage(builder.placeholderResId);
        }

        if (builder.failureResId > 0) {
            hierarchy.setFailureImage(builder.failureResId);
        }
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(builder.uri);
        // Resizes only when both sides are set, e.g. 0 x 200 skips resizing entirely.
        if (builder.width > 0 && builder.height > 0)
            requestBuilder.setResizeOptions(new ResizeOptions(builder.width, builder.height));
        // Passing the view's old controller lets Fresco reuse it when it builds the new one.
        AbstractDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setOldController(builder.view.getController())
                .setImageRequest(requestBuilder.build());
        // The hierarchy is attached before the controller, so the new controller runs against the
        // updated placeholder and failure images.
        builder.view.setHierarchy(hierarchy);
        builder.view.setController(controllerBuilder.build());
    }
}
