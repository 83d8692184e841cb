package com.pelvara.design.view;

// SHELL
public class GridViewWithHeaderAndFooter extends android.widget.GridView {
    public GridViewWithHeaderAndFooter(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
