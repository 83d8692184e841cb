/*
 * Closes the picker without setting a result, so the caller receives RESULT_CANCELED and no paths.
 */
package com.pelvara.oa.mail.activity.multipicker;

import android.view.View;

final class OnCancelClickListener implements View.OnClickListener{

    final MultiImagePickerActivity activity;


    OnCancelClickListener(MultiImagePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }

}
