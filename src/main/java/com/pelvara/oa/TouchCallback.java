package com.pelvara.oa;

/**
 * Told by BaseActivity when a touch lands outside the view set with setIgnoreTouchView.
 */
public interface TouchCallback {

    void onTouchOutside();
}
