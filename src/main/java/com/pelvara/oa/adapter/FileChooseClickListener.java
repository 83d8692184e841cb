package com.pelvara.oa.adapter;

import android.view.View;

/**
 * The check icon of a file hands the file's position to the adapter's OnChooseListener.
 */
public class FileChooseClickListener implements View.OnClickListener {

    private final PinnedHeaderFileListAdapter adapter;
    private final int position;

    public FileChooseClickListener(PinnedHeaderFileListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.onChooseListener != null) {
            adapter.onChooseListener.onChoose(v, position);
        }
    }
}
