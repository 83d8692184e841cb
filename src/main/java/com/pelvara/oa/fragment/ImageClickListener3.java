package com.pelvara.oa.fragment;

import org.json.JSONArray;

/**
 * ActivitiesListFragment: picture 3 of a row opens the viewer there.
 */
class ImageClickListener3 extends ScanAttachmentClickListener {

    ImageClickListener3(ActivitiesListFragment.ActivityAdapter adapter, JSONArray attachments) {
        super(adapter.mContext, attachments, 2);
    }
}
