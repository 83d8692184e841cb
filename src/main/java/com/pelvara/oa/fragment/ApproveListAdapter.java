/*
 * Reuses CenterListAdapter for approval rows, with the "createdAt" and "createdById" column names.
 */
package com.pelvara.oa.fragment;

import android.content.Context;

/**
 * Rows of the approvals centre.
 */
public class ApproveListAdapter extends CenterListAdapter {

    public ApproveListAdapter(ApproveCenterListFragment fragment, Context context) {
        super(context, "createdAt", "createdById");
    }
}
