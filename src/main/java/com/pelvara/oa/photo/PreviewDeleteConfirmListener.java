/*
 * Removes the photo of the captured page from the preview adapter after the dialog closes, then
 * rewrites the "current/total" text.
 */
package com.pelvara.oa.photo;

import android.content.DialogInterface;

/**
 * "Confirm" of PreviewActivity's delete question: drops the photo of the given page.
 */
public class PreviewDeleteConfirmListener implements DialogInterface.OnClickListener {

    private final PreviewActivity activity;
    private final int position;

    public PreviewDeleteConfirmListener(PreviewActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The bounds check skips removal if the list has shrunk since the dialog opened.
        if (position < activity.adapter.getCount()) {
            activity.adapter.getItems().remove(position);
            activity.adapter.notifyDataSetChanged();
        }
        int count = activity.adapter.getCount();
        // With no photos left it shows "0/0"; otherwise it shows the pager's index plus one, so
        // pager item 1 of 3 remaining shows "2/3".
        int current = count == 0 ? 0 : activity.pager.getCurrentItem() + 1;
        activity.pageIndicator.setText(current + "/" + count);
    }
}
