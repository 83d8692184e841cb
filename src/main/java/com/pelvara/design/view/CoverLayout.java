package com.pelvara.design.view;

// SHELL
public class CoverLayout extends android.widget.FrameLayout {
    public CoverLayout(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
