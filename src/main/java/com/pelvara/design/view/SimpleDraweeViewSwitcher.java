package com.pelvara.design.view;

// SHELL
public class SimpleDraweeViewSwitcher extends android.widget.ViewSwitcher {
    public SimpleDraweeViewSwitcher(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
