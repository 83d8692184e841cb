package com.pelvara.design.view;

// SHELL
public class MyGridView extends android.widget.GridView {
    public MyGridView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
