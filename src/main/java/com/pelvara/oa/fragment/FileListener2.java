package com.pelvara.oa.fragment;

import org.json.JSONArray;

/**
 * ActivitiesListFragment: the pictures area of a row opens the viewer at its first picture.
 */
class FileListener2 extends ScanAttachmentClickListener {

    FileListener2(ActivitiesListFragment.ActivityAdapter adapter, JSONArray attachments) {
        super(adapter.mContext, attachments, 0);
    }
}
