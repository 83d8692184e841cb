package com.pelvara.design.widget.wheel;

// SHELL
public interface OnWheelChangedListener {
}
