package com.pelvara.oa;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.uicomp.widget.DeleteableListView.DeleteListener;
import com.pelvara.uicomp.widget.DeleteableListView.FileItem;

import java.util.Iterator;

/**
 * A file row removed from a PhotoChooseActicity attachment list leaves the chosen files too
 * (matched by file id, or by local record id).
 */
class ListListener implements DeleteListener {
    private final PhotoChooseActicity activity;

    ListListener(PhotoChooseActicity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemDeleted(FileItem item) {
        if (item == null || activity.chooseFileList == null) {
            return;
        }
        Iterator<MyFile> it = activity.chooseFileList.iterator();
        while (it.hasNext()) {
            MyFile file = it.next();
            boolean sameId = file.getFileid() != null && file.getFileid().equals(item.getFileid());
            boolean sameRecord = file.getRecordid() != null && file.getRecordid() == item.getRecordId();
            if (sameId || sameRecord) {
                it.remove();
                break;
            }
        }
    }
}
