package com.pelvara.oa.photo;

/**
 * Told the measured size of a MyImageView after each measure pass.
 */
public interface OnMeasureListener {

    void onMeasure(int width, int height);
}
