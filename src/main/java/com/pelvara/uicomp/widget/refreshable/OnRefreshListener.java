package com.pelvara.uicomp.widget.refreshable;

public interface OnRefreshListener<T> {
}
