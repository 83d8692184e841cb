package com.pelvara.design.widget.photodraweeview;

// SHELL
public interface OnViewTapListener {
}
