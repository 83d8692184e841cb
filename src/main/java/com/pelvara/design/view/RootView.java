package com.pelvara.design.view;

// SHELL
public class RootView extends android.widget.FrameLayout {
    public RootView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
