package com.pelvara.uicomp.widget.DeleteableListView;

/**
 * Told when the user taps the add-picture button.
 */
public interface ImageAddListener {
    void onAddImage();
}
