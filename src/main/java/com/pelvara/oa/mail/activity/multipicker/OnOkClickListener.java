/*
 * Returns the selected file paths to the caller in a RESULT_OK intent and closes the picker.
 */
package com.pelvara.oa.mail.activity.multipicker;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class OnOkClickListener implements View.OnClickListener{

    final MultiImagePickerActivity activity;


    OnOkClickListener(MultiImagePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // gridAdapter stays null until the first cursor loads; with no adapter or no selection the
        // tap does nothing and the picker stays open.
        if (activity.gridAdapter != null && activity.gridAdapter.hasSelectedItems()){
            ChoosePhotosActivityIntentWrapper wrapper=new ChoosePhotosActivityIntentWrapper(
                    new Intent());
            wrapper.setAssetPathList(activity.gridAdapter.getSelectedFilePath());

            activity.setResult(Activity.RESULT_OK, wrapper.getIntent());
            activity.finish();
        }
    }
}
