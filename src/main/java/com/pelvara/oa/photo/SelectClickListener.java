/*
 * Sends a tap on a grid cell's select mark to ChildAdapter.selectAction, with the position, holder
 * and path captured when the listener was made.
 */
package com.pelvara.oa.photo;

import android.view.View;

/**
 * The select mark of a grid cell toggles that photo.
 */
public class SelectClickListener implements View.OnClickListener {

    private final ChildAdapter adapter;
    private final int position;
    private final GridItemHolder holder;
    private final String path;

    public SelectClickListener(ChildAdapter adapter, int position, GridItemHolder holder, String path) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        adapter.selectAction(position, holder, path);
    }
}
