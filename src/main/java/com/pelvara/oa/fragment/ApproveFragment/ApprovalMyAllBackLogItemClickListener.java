/*
 * Opens ApprovalDetailActivity for the tapped row. The approval id and category come from tags
 * that the row view carries under BIND_ITEM_APPROVALID and BIND_ITEM_TYPE, not from the adapter's
 * data.
 */
package com.pelvara.oa.fragment.ApproveFragment;

import android.view.View;
import android.widget.AdapterView;
import android.content.Intent;

import com.pelvara.oa.ApprovalDetailActivity;
import com.pelvara.oa.R;

/**
 * A tap on a row of ApprovalMyAllBackLogListFragment opens the approval's detail.
 */
public class ApprovalMyAllBackLogItemClickListener implements AdapterView.OnItemClickListener {

    private final ApprovalMyAllBackLogListFragment fragment;

    public ApprovalMyAllBackLogItemClickListener(ApprovalMyAllBackLogListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object approvalId = view.getTag(R.id.BIND_ITEM_APPROVALID);
        // A row without an approval id tag opens nothing.
        if (approvalId != null) {
            Intent intent = new Intent(fragment.getActivity(), ApprovalDetailActivity.class);
            intent.putExtra("approvalId", approvalId.toString());
            Object type = view.getTag(R.id.BIND_ITEM_TYPE);
            // The category extra is optional; when the type tag is missing, the intent carries
            // only "approvalId".
            if (type != null) {
                intent.putExtra("mCategory", type.toString());
            }
            fragment.startActivity(intent);
        }
    }
}
