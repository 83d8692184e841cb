package com.pelvara.oa.fragment;

import java.util.Collections;

/**
 * The single large picture of a post opens the picture viewer on it.
 */
class ImageClickListener extends ScanAttachmentClickListener {

    ImageClickListener(ShareListFragment$ActivityAdapter adapter, String url) {
        super(adapter.mContext, Collections.singletonList(url), 0);
    }
}
