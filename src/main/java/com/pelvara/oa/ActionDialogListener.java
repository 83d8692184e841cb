package com.pelvara.oa;

import com.pelvara.oa.dialog.ActionDialog;

/**
 * The action sheet of ChatMessageActivity: "拍照" (0) opens the camera, "文件" (1) the file chooser.
 */
class ActionDialogListener implements ActionDialog.OnActionListener {
    private final ChatMessageActivity activity;

    ActionDialogListener(ChatMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction(int index) {
        if (index == 0) {
            com.pelvara.oa.util.CameraPhotoUtils.openCamera(activity);
        } else if (index == 1) {
            activity.startActivityForResult(new android.content.Intent(activity, FileChooseActivity.class), 1002);
        }
    }
}
