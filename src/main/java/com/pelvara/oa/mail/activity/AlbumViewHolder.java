/*
 * Holds the four views of one album row so ImageAlbumAdapter can reuse them.
 */
package com.pelvara.oa.mail.activity;

import android.widget.ImageView;
import android.widget.TextView;

class AlbumViewHolder {
    public ImageView arrow;
    public TextView tvFolderName;
    public TextView tvCount;
    public ImageView thumbnail;
}
