package com.pelvara.oa.photo;

import android.widget.TextView;

/**
 * Views of one row of GroupAdapter's album list.
 */
public class AlbumHolder {

    public MyImageView imageView;
    public TextView nameText;
    public TextView countText;
}
