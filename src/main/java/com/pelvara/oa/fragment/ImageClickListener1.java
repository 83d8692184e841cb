package com.pelvara.oa.fragment;

import org.json.JSONArray;

/**
 * ActivitiesListFragment: picture 1 of a row opens the viewer there.
 */
class ImageClickListener1 extends ScanAttachmentClickListener {

    ImageClickListener1(ActivitiesListFragment.ActivityAdapter adapter, JSONArray attachments) {
        super(adapter.mContext, attachments, 0);
    }
}
