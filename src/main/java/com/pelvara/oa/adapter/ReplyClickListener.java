package com.pelvara.oa.adapter;

import com.pelvara.oa.model.CrmModel.ReplyModel;

/**
 * Told which reply of CrmHeaderAdapter is to be answered.
 */
public interface ReplyClickListener {

    void onReplyClick(ReplyModel reply);
}
