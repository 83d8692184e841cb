package com.pelvara.oa.fragment;

import org.json.JSONArray;

/**
 * ActivitiesListFragment: picture 6 of a row opens the viewer there.
 */
class AddImageClickListener extends ScanAttachmentClickListener {

    AddImageClickListener(ActivitiesListFragment.ActivityAdapter adapter, JSONArray attachments) {
        super(adapter.mContext, attachments, 5);
    }
}
