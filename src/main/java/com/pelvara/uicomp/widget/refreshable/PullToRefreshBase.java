package com.pelvara.uicomp.widget.refreshable;

public interface PullToRefreshBase<T> {
}
