package com.pelvara.oa.adapter;

import android.view.View;

import com.pelvara.uicomp.widget.photoview.PhotoView;

/**
 * Views of one page of ScanImageAdapter (and OpenLocalFileScanImageAdapter); position says
 * which page the view shows.
 */
public class PhotoViewHolder {

    public int position;
    public PhotoView photoView;
    public View progressView;
    public View contentView;

    public PhotoViewHolder(ScanImageAdapter adapter) {
    }
}
