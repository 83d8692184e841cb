package com.pelvara.oa.views;

import android.content.Intent;
import android.view.View;

import com.pelvara.oa.ReimburseEidtOneActivity;

/**
 * A tap on an item of a reimbursement being written opens the item for editing; the edit comes
 * back as a ReimburseEditEvent.
 */
public class EditItemClickListener implements View.OnClickListener {

    private final ReimburseCatogoryEditView view;
    private final int index;
    private final int displayFlag;

    public EditItemClickListener(ReimburseCatogoryEditView view, int index, int displayFlag) {
        this.view = view;
        this.index = index;
        this.displayFlag = displayFlag;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(view.getContext(), ReimburseEidtOneActivity.class);
        intent.putExtra("_single_data", view.getmReimburseCategory().getChildren().get(index));
        intent.putExtra("_category_data", view.getmReimburseCategory().getName());
        intent.putExtra("_intent_display", displayFlag);
        intent.putExtra("_intent_index", index);
        view.getContext().startActivity(intent);
    }
}
