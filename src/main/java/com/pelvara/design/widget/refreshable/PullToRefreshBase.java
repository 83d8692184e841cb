package com.pelvara.design.widget.refreshable;

// SHELL
public abstract class PullToRefreshBase<T extends android.view.View> extends android.widget.LinearLayout {
    public PullToRefreshBase(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
    public enum Mode {}
    public interface OnRefreshListener2<V extends android.view.View> {}
}
