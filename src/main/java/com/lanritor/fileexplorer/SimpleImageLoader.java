/*
 * Fluent helper that gathers image settings and applies them to a Fresco SimpleDraweeView in
 * show(). Each setter stores its value in the private Builder and returns this. into must be
 * called before show, which reads the view. show reuses or creates the view's hierarchy, adds
 * placeholder and failure drawables, builds the image request with an optional resize and installs
 * a new controller.
 */
package com.lanritor.fileexplorer;

import android.net.Uri;
import android.support.annotation.DrawableRes;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class SimpleImageLoader {

    private static class Builder {
        private Uri uri;
        private SimpleDraweeView view;
        private int placeholderRes;
        private int failureRes;
        private int width;
        private int height;
    }

    /**
     * Each loader holds one Builder, so settings build up across calls until show.
     */
    private Builder builder = new Builder();

    private SimpleImageLoader(){}

    public static SimpleImageLoader create() {
        return new SimpleImageLoader();
    }

    public SimpleImageLoader setResId(int resId) {
        builder.uri = Uri.parse("res:///" + resId);
        return this;
    }

    public SimpleImageLoader setUri(Uri uri) {
        builder.uri = uri;
        return this;
    }

    public void show() {
        GenericDraweeHierarchy hierarchy = builder.view.getHierarchy();
        // Builds a default hierarchy when the view has none yet.
        if (hierarchy == null) {
            hierarchy = new GenericDraweeHierarchyBuilder(builder.view.getResources()).build();
        }
        // Zero means unset, so only positive resource ids are applied.
        if (builder.placeholderRes > 0) {
            hierarchy.setPlaceholderImage(builder.placeholderRes);
        }
        if (builder.failureRes > 0) {
            hierarchy.setFailureImage(builder.failureRes);
        }
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(builder.uri);
        // Resizing happens only when both dimensions are positive; otherwise the image is decoded
        // at full size.
        if (builder.width > 0 && builder.height > 0) {
            requestBuilder.setResizeOptions(new ResizeOptions(builder.width, builder.height));
        }
        PipelineDraweeControllerBuilder controllerBuilder =
            (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                .setOldController(builder.view.getController())
                .setImageRequest(requestBuilder.build());

        builder.view.setHierarchy(hierarchy);
        builder.view.setController(controllerBuilder.build());
    }

    public SimpleImageLoader resize(int width, int height) {
        builder.width = width;
        builder.height = height;
        return this;
    }

    public SimpleImageLoader setFailureImage(@DrawableRes int resId) {
        builder.failureRes = resId;
        return this;
    }

    public SimpleImageLoader setPlaceholderImage(@DrawableRes int resId) {
        builder.placeholderRes = resId;
        return this;
    }

    public SimpleImageLoader into(SimpleDraweeView view) {
        builder.view = view;
        return this;
    }
}
