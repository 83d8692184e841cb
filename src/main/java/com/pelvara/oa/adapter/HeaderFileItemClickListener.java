/*
 * Bridges the attachment widget's FileItem to the attachment model that
 * CustomeDetailAttachmentView acts on. It copies the id, name, size and remote source of the
 * tapped file into a fresh AttachmentNew and hands it over with the adapter's context.
 */
package com.pelvara.oa.adapter;

import com.pelvara.oa.model.BasicDetailModel$AttachmentNew;

import com.pelvara.oa.model.BasicDetailModel;
import com.pelvara.oa.views.CustomeDetailAttachmentView;
import com.pelvara.uicomp.widget.AttachmentView.OnFileItemClickListener;
import com.pelvara.uicomp.widget.DeleteableListView.FileItem;

import java.util.List;

/**
 * A file of a reply opens it, or downloads it first.
 */
public class HeaderFileItemClickListener implements OnFileItemClickListener {

    private final CrmHeaderAdapter adapter;

    public HeaderFileItemClickListener(CrmHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onFileItemClick(int position, List<FileItem> files) {
        // position must be a valid index of files; List.get throws IndexOutOfBoundsException
        // otherwise.
        FileItem file = files.get(position);
        BasicDetailModel$AttachmentNew attachment = new BasicDetailModel$AttachmentNew();
        attachment.id = file.getFileid();
        attachment.name = file.getName();
        attachment.length = file.getSize();
        // The url here is the remote source of the file, whereas ItemClickListener builds its url
        // from the file id.
        attachment.url = file.getRemotesrc();
        CustomeDetailAttachmentView.clickFileAction(attachment, adapter.mContext);
    }
}
