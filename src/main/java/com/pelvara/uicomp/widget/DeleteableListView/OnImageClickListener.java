package com.pelvara.uicomp.widget.DeleteableListView;

/**
 * Told when the user taps a picture; position is its index among the pictures.
 */
public interface OnImageClickListener {
    void onImageClicked(int position);
}
