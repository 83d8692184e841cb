package com.pelvara.design.widget.wheel;

/**
 * Told when the current item of a wheel changes.
 */
public interface OnWheelChangedListener {

    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
