package com.pelvara.oa.adapter;

import android.view.View;

/**
 * Told when the check icon of a file of PinnedHeaderFileListAdapter is tapped.
 */
public interface OnChooseListener {

    void onChoose(View view, int position);
}
