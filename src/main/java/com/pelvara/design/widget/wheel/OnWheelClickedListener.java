package com.pelvara.design.widget.wheel;

/**
 * Told when an item of a wheel is tapped.
 */
public interface OnWheelClickedListener {

    void onItemClicked(AbstractWheel wheel, int itemIndex);
}
