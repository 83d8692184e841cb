package com.pelvara.design.widget;

// SHELL
public class FillLineTextView extends android.widget.TextView {
    public FillLineTextView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
