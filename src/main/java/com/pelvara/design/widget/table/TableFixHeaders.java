package com.pelvara.design.widget.table;

// SHELL
public class TableFixHeaders extends android.view.ViewGroup {
    public TableFixHeaders(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
    protected void onLayout(boolean c, int l, int t, int r, int b) {}
}
