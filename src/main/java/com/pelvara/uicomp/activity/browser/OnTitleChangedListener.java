package com.pelvara.uicomp.activity.browser;

public interface OnTitleChangedListener {
}
