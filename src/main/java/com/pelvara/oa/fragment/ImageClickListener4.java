package com.pelvara.oa.fragment;

import org.json.JSONArray;

/**
 * ActivitiesListFragment: picture 4 of a row opens the viewer there.
 */
class ImageClickListener4 extends ScanAttachmentClickListener {

    ImageClickListener4(ActivitiesListFragment.ActivityAdapter adapter, JSONArray attachments) {
        super(adapter.mContext, attachments, 3);
    }
}
