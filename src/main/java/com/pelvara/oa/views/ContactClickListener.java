package com.pelvara.oa.views;

import android.content.Intent;
import android.view.View;

import com.pelvara.oa.approval.element.activity.NotifyDetailActivity;

import java.util.ArrayList;

/**
 * A contact value of an approval shows the whole list of the people and departments it names.
 */
public class ContactClickListener implements View.OnClickListener {

    private final ApprovalCatogoryView view;
    private final ArrayList<String> ids;

    public ContactClickListener(ApprovalCatogoryView view, ArrayList<String> ids) {
        this.view = view;
        this.ids = ids;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(view.mContext, NotifyDetailActivity.class);
        intent.putExtra("_intent_data", ids);
        view.mContext.startActivity(intent);
    }
}
