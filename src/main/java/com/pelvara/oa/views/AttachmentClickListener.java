package com.pelvara.oa.views;

import android.view.View;

import com.pelvara.oa.model.BasicDetailModel$AttachmentNew;
import com.pelvara.oa.model.MyFileModel;

/**
 * A tap on a file of an AttachmentListView opens it, or downloads it first.
 */
public class AttachmentClickListener implements View.OnClickListener {

    private final AttachmentListView view;
    private final MyFileModel model;

    public AttachmentClickListener(AttachmentListView view, MyFileModel model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void onClick(View v) {
        CustomeDetailAttachmentView.clickFileAction(new BasicDetailModel$AttachmentNew(model), view.mContext);
    }
}
