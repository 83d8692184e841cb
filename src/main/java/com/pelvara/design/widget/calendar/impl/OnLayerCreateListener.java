package com.pelvara.design.widget.calendar.impl;

// SHELL
public interface OnLayerCreateListener {
}
