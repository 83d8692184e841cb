package com.pelvara.oa.fragment;

import org.json.JSONArray;

/**
 * ActivitiesListFragment: picture 9 of a row opens the viewer there.
 */
class DeleteListener extends ScanAttachmentClickListener {

    DeleteListener(ActivitiesListFragment.ActivityAdapter adapter, JSONArray attachments) {
        super(adapter.mContext, attachments, 8);
    }
}
