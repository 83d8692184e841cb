/*
 * Holds the views of one file row, from its section title to its check and download views, for
 * reuse by recycled rows; the constructor ignores the adapter.
 */
package com.pelvara.oa.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of one row of PinnedHeaderFileListAdapter.
 */
public class FileItemViewHolder {

    public LinearLayout titleLayout;
    public TextView titleView;
    public ImageView iconView;
    public TextView nameView;
    public TextView infoView;
    public TextView timeView;
    public TextView creatorView;
    public ImageView checkView;
    public TextView downloadView;

    public FileItemViewHolder(PinnedHeaderFileListAdapter adapter) {
    }
}
