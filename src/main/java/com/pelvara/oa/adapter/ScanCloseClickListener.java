package com.pelvara.oa.adapter;

import android.view.View;

/**
 * The close button of the image viewer closes the viewer.
 */
public class ScanCloseClickListener implements View.OnClickListener {

    private final ScanImageAdapter adapter;

    public ScanCloseClickListener(ScanImageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.activity2.finish();
    }
}
