package com.pelvara.uicomp.activity.browser;

/**
 * Told the title of each page the browser loads.
 */
public interface OnTitleChangedListener {
    void onTitleChanged(String title);
}
