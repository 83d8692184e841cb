package com.pelvara.design.widget.AttachmentView;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Draws the cells of a NineGridView with Fresco (the cells are SimpleDraweeViews).
 */
public class NineGridImageLoader implements NineGridView.ImageLoader {

    @Override
    public void onDisplayImage(Context context, ImageView imageView, String url) {
        if (imageView instanceof SimpleDraweeView && url != null) {
            ((SimpleDraweeView) imageView).setImageURI(Uri.parse(url));
        }
    }
}
