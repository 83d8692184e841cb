package com.pelvara.design.widget.refreshable;

// SHELL
public class RefreshableListView extends PullToRefreshBase<android.widget.ListView> {
    public RefreshableListView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
