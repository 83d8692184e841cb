package com.pelvara.design.view;

// SHELL
public class ITCILayout extends android.widget.LinearLayout {
    public ITCILayout(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
