package com.pelvara.oa.fragment;

import org.json.JSONArray;

/**
 * ActivitiesListFragment: picture 8 of a row opens the viewer there.
 */
class DeleteCustomerListener extends ScanAttachmentClickListener {

    DeleteCustomerListener(ActivitiesListFragment.ActivityAdapter adapter, JSONArray attachments) {
        super(adapter.mContext, attachments, 7);
    }
}
