package com.pelvara.uicomp.widget.refreshable;

import android.view.View;

/**
 * Told when the user pulls a PullToRefreshBase far enough and lets go: down from the start, or
 * up from the end.
 */
public interface OnRefreshListener<T extends View> {

    void onPullDownToRefresh();

    void onPullUpToRefresh();
}
