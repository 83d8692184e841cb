package com.pelvara.oa;

import com.pelvara.uicomp.widget.DeleteableListView.DeleteableListView;

/**
 * Told by a PhotoChooseActicity attachment list when an image or a file is removed: a removed
 * image leaves the chosen photos; a removed file leaves the chosen files.
 */
class PhotoChooseImageListener implements DeleteableListView.DeleteableListener {
    private final PhotoChooseActicity activity;

    PhotoChooseImageListener(PhotoChooseActicity activity) {
        this.activity = activity;
    }

    @Override
    public void onFileChanged(String fname, String fid) {
        if (activity.chooseFileList == null) {
            return;
        }
        for (int i = 0; i < activity.chooseFileList.size(); i++) {
            String id = activity.chooseFileList.get(i).getFileid();
            if (id != null && id.equals(fid)) {
                activity.chooseFileList.remove(i);
                return;
            }
        }
    }

    @Override
    public void onImageChanged(String imageId, String remoteSrc) {
        activity.photoList.remove(imageId);
        activity.photoList.remove(remoteSrc);
    }
}
