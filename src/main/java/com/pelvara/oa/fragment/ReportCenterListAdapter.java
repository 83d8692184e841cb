/*
 * Passes the createdAt and createdById field names to CenterListAdapter; the fragment argument is
 * not kept.
 */
package com.pelvara.oa.fragment;

import android.content.Context;

/**
 * Rows of the reports centre.
 */
public class ReportCenterListAdapter extends CenterListAdapter {

    public ReportCenterListAdapter(ReportCenterListFragment fragment, Context context) {
        super(context, "createdAt", "createdById");
    }
}
