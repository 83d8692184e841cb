package com.pelvara.oa.fragment;

import org.json.JSONArray;

/**
 * ActivitiesListFragment: picture 2 of a row opens the viewer there.
 */
class ImageClickListener2 extends ScanAttachmentClickListener {

    ImageClickListener2(ActivitiesListFragment.ActivityAdapter adapter, JSONArray attachments) {
        super(adapter.mContext, attachments, 1);
    }
}
