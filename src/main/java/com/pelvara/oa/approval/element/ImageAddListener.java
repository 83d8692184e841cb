package com.pelvara.oa.approval.element;

import java.io.File;

/**
 * The add cell of an image element picks a camera target file for the element, then offers the
 * camera or the album.
 */
public class ImageAddListener implements com.pelvara.uicomp.widget.DeleteableListView.ImageAddListener {

    private final ImageElement element;

    public ImageAddListener(ImageElement element) {
        this.element = element;
    }

    @Override
    public void onAddImage() {
        File dir = element.getContext().getExternalFilesDir(null);
        if (dir == null) {
            dir = element.getContext().getFilesDir();
        }
        element.mPicPath = new File(dir, "approval_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        element.showPicPhotoDialog(0);
    }
}
