package com.pelvara.oa.photo;

import android.widget.ImageView;

/**
 * Views of one cell of ChildAdapter's photo grid.
 */
public class GridItemHolder {

    public MyImageView imageView;
    public ImageView selectView;
}
