package com.pelvara.oa.approval.element;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.uicomp.widget.DeleteableListView.FileItem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The delete mark of a file of an attachments element drops the file, whether newly chosen or
 * one the form already had, and lists the rest again.
 */
public class AttachmentItemListener implements com.pelvara.uicomp.widget.DeleteableListView.DeleteListener {

    private final AttachmentsElement element;

    public AttachmentItemListener(AttachmentsElement element) {
        this.element = element;
    }

    @Override
    public void onItemDeleted(FileItem item) {
        String fileId = item.getFileid();
        if (!remove(element.mSelectFileData.iterator(), fileId) && remove(element.mNetFileData.iterator(), fileId)) {
            element.removeId(element.mNetIds, fileId);
        }
        element.setSelectData(new ArrayList<MyFile>(element.mSelectFileData));
    }

    private static boolean remove(Iterator<MyFile> files, String fileId) {
        while (files.hasNext()) {
            MyFile file = files.next();
            if (fileId != null && fileId.equals(file.getFileid())) {
                files.remove();
                return true;
            }
        }
        return false;
    }
}
