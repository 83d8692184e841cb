package com.pelvara.oa.adapter;

import android.widget.ImageView;

/**
 * Views of one page of LandImageAdapter; position says which page the view shows.
 */
public class ImageViewHolder {

    public int position;
    public ImageView imageView;

    public ImageViewHolder(LandImageAdapter adapter) {
    }
}
