package com.pelvara.oa.fragment;

import org.json.JSONArray;

/**
 * ActivitiesListFragment: the pictures area of a row opens the viewer at its first picture.
 */
class AttachmentsClickListener extends ScanAttachmentClickListener {

    AttachmentsClickListener(ActivitiesListFragment.ActivityAdapter adapter, JSONArray attachments) {
        super(adapter.mContext, attachments, 0);
    }
}
