/*
 * Opens ApprovalDetailActivity for the tapped row. It reads the cursor row behind that position,
 * unlike the tag-based approval lists. The row's "approveCenterId" column becomes the approval id
 * and its "objecttype" column becomes the category, both fetched through CenterListAdapter.column.
 */
package com.pelvara.oa.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.ApprovalDetailActivity;
import com.pelvara.oa.sdk.adapter.AdapterCursor;

/**
 * A tap on a row of the approval centre opens the approval.
 */
public class ApproveItemClickListener implements AdapterView.OnItemClickListener {

    private final ApproveCenterListFragment fragment;

    public ApproveItemClickListener(ApproveCenterListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // A null item or a non-cursor item is ignored; the test also guards the cast below.
        if (item instanceof AdapterCursor) {
            AdapterCursor cursor = (AdapterCursor) item;
            Intent intent = new Intent(fragment.getActivity(), ApprovalDetailActivity.class);
            intent.putExtra("approvalId", CenterListAdapter.column(cursor, "approveCenterId"));
            intent.putExtra("mCategory", CenterListAdapter.column(cursor, "objecttype"));
            fragment.startActivity(intent);
        }
    }
}
