package com.pelvara.app.oa.comment;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid for the quoted comment in CommentActivity; CommentReferenceSpanSizeLookUp gives each item
 * its share of the spans.
 */
public class CommentReferenceGridLayoutManager extends GridLayoutManager {

    public CommentReferenceGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
