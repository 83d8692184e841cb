package com.pelvara.oa.fragment;

import org.json.JSONArray;

/**
 * ActivitiesListFragment: picture 7 of a row opens the viewer there.
 */
class CustomerListener extends ScanAttachmentClickListener {

    CustomerListener(ActivitiesListFragment.ActivityAdapter adapter, JSONArray attachments) {
        super(adapter.mContext, attachments, 6);
    }
}
