package com.pelvara.design.widget.photodraweeview;

import android.view.View;

/**
 * Told about a single tap on the photo view, with the tap position in the view.
 */
public interface OnViewTapListener {

    void onViewTap(View view, float x, float y);
}
