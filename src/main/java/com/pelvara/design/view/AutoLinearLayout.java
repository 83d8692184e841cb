package com.pelvara.design.view;

// SHELL
public class AutoLinearLayout extends android.view.ViewGroup {
    public AutoLinearLayout(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
    protected void onLayout(boolean c, int l, int t, int r, int b) {}
}
