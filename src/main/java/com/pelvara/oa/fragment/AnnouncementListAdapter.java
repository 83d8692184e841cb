/*
 * Reuses CenterListAdapter for announcement rows, passing it the context and the "createdAt" and
 * "createdById" column names.
 */
package com.pelvara.oa.fragment;

import android.content.Context;

/**
 * Rows of the announcements centre.
 */
public class AnnouncementListAdapter extends CenterListAdapter {

    public AnnouncementListAdapter(AnnouncementCenterListFragment fragment, Context context) {
        super(context, "createdAt", "createdById");
    }
}
