package com.pelvara.oa.adapter;

import com.pelvara.oa.model.CrmModel.CrmCommentModel;

/**
 * Told which follow-up record of CrmCommentAdapter the user acts on.
 */
public interface CommentClickListener {

    void onCommentClick(CrmCommentModel comment);
}
