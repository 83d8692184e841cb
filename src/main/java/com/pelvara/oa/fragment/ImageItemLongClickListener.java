package com.pelvara.oa.fragment;

import org.json.JSONArray;

/**
 * ActivitiesListFragment: picture 5 of a row opens the viewer there.
 */
class ImageItemLongClickListener extends ScanAttachmentClickListener {

    ImageItemLongClickListener(ActivitiesListFragment.ActivityAdapter adapter, JSONArray attachments) {
        super(adapter.mContext, attachments, 4);
    }
}
