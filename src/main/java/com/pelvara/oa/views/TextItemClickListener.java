/*
 * Starts the category child detail screen for the item at the captured index.
 */
package com.pelvara.oa.views;

import android.content.Intent;
import android.view.View;

import com.pelvara.oa.ReimburseDetailCatogoryChildrenDetailActivity;

/**
 * A tap on an item of a reimbursement category shows that item.
 */
public class TextItemClickListener implements View.OnClickListener {

    private final ReimburseCatogoryView view;
    private final int index;

    public TextItemClickListener(ReimburseCatogoryView view, int index) {
        this.view = view;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(view.getContext(), ReimburseDetailCatogoryChildrenDetailActivity.class);
        // The whole category is passed along with the index, so the detail screen picks the child
        // itself. The index is fixed when the listener is created.
        intent.putExtra("reimburseCategory", view.getmReimburseCategory());
        intent.putExtra("index", index);
        view.getContext().startActivity(intent);
    }
}
