package com.pelvara.oa.photo;

import android.view.View;

/**
 * A tap on the photo of a grid cell toggles it, as its select mark does.
 */
public class ImageClickListener implements View.OnClickListener {

    private final ChildAdapter adapter;
    private final GridItemHolder holder;
    private final int position;
    private final String path;

    public ImageClickListener(ChildAdapter adapter, GridItemHolder holder, int position, String path) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        adapter.selectAction(position, holder, path);
    }
}
