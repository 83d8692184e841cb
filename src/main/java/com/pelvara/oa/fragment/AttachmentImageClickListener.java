/*
 * Forwards a tap in a post's picture grid to ScanAttachmentClickListener.open, using the adapter's
 * context.
 */
package com.pelvara.oa.fragment;

import com.pelvara.uicomp.widget.AttachmentView.AttachmentView;
import com.pelvara.uicomp.widget.AttachmentView.OnImageItemClickListener;

import java.util.List;

/**
 * A picture in a post's picture grid opens the picture viewer there.
 */
class AttachmentImageClickListener implements OnImageItemClickListener {
    private final ShareListFragment$ActivityAdapter adapter;
    private final AttachmentView attachmentView;

    AttachmentImageClickListener(ShareListFragment$ActivityAdapter adapter, AttachmentView attachmentView) {
        this.adapter = adapter;
        this.attachmentView = attachmentView;
    }

    @Override
    public void onImageItemClick(int position, List<String> pathList) {
        // The path list handed to the callback is preferred. When that list is null, the list is
        // read from the AttachmentView given at construction. position indexes whichever list is
        // used.
        ScanAttachmentClickListener.open(adapter.mContext, pathList != null ? pathList : attachmentView.getPathList(), position);
    }
}
