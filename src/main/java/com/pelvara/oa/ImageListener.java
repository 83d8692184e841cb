package com.pelvara.oa;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.uicomp.widget.DeleteableListView.DeleteableListView;

import java.util.Iterator;

/**
 * Told by the attachments of CommentActivity when something is removed: a removed file leaves the
 * chosen files (pictures are read from the list when sending).
 */
class ImageListener implements DeleteableListView.DeleteableListener {
    private final CommentActivity activity;

    ImageListener(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFileChanged(String fname, String fid) {
        Iterator<MyFile> it = activity.attachments.iterator();
        while (it.hasNext()) {
            MyFile file = it.next();
            if (fid != null && fid.equals(file.getFileid())) {
                it.remove();
                return;
            }
        }
    }

    @Override
    public void onImageChanged(String imageId, String remoteSrc) {
    }
}
