package com.pelvara.design.dialog.picker;

// SHELL
public interface OnDateSetListener {
}
