/*
 * Shows one Fresco image view per url inside an ImageGridLayout. setImageUrls rebuilds all cells
 * each time it is called. Each cell's tap is reported with the url list and that cell's position
 * to whichever listener is set when the tap happens.
 */
package com.pelvara.design.widget.AttachmentView;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.imagelayout.ImageGridLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Square grid of images loaded from urls; a tap reports the urls and the tapped position.
 */
public class ImageGridView extends ImageGridLayout {

    public interface OnImageItemClickListener {
        void onImageItemClick(View view, List<String> imageUrls, int position);
    }

    /**
     * The same list is cleared and refilled on each call, so the list a listener receives always
     * holds the current urls.
     */
    private final List<String> imageUrls = new ArrayList<>();
    private OnImageItemClickListener listener;

    public ImageGridView(Context context) {
        super(context);
        setColumnMode(false);
    }

    public ImageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnMode(false);
    }

    /**
     * Replaces the images.
     */
    public void setImageUrls(List<String> urls) {
        // Old cells go first, so a null list leaves the grid empty rather than keeping the
        // previous images.
        removeAllViews();
        imageUrls.clear();
        if (urls == null) {
            return;
        }
        imageUrls.addAll(urls);
        for (int i = 0; i < imageUrls.size(); i++) {
            // The listener captures this final copy, so each cell reports its own index.
            final int position = i;
            SimpleDraweeView imageView = new SimpleDraweeView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageURI(Uri.parse(imageUrls.get(i)));
            imageView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The listener is read at tap time, so it may be set before or after the urls.
                    if (listener != null) {
                        listener.onImageItemClick(v, imageUrls, position);
                    }
                }
            });
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setOnImageClickListener(OnImageItemClickListener listener) {
        this.listener = listener;
    }
}
