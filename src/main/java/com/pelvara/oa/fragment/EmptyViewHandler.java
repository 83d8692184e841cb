package com.pelvara.oa.fragment;

import android.widget.AbsListView;

/**
 * A list screen that shows its own placeholder when a load ends with no rows (errorCode is the
 * ModelResponse status); true when the placeholder was put in.
 */
public interface EmptyViewHandler {

    boolean showEmptyView(AbsListView listView, int errorCode);
}
