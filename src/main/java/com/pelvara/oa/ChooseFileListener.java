package com.pelvara.oa;

import android.content.Intent;
import android.view.View;

/**
 * The file entry of a PhotoChooseActicity picker bar: opens the file chooser with the files
 * already chosen; it answers request 1002 with "mfilechoose".
 */
class ChooseFileListener implements View.OnClickListener {
    private final PhotoChooseActicity activity;

    ChooseFileListener(PhotoChooseActicity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, FileChooseActivity.class);
        intent.putExtra("mfilechoose", activity.chooseFileList);
        activity.startActivityForResult(intent, 1002);
    }
}
