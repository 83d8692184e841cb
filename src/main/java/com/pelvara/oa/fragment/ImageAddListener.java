package com.pelvara.oa.fragment;

import org.json.JSONArray;

/**
 * ActivitiesListFragment: the "more" mark of a row opens the viewer at the sixth picture.
 */
class ImageAddListener extends ScanAttachmentClickListener {

    ImageAddListener(ActivitiesListFragment.ActivityAdapter adapter, JSONArray attachments) {
        super(adapter.mContext, attachments, 5);
    }
}
