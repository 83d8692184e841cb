package com.pelvara.design.widget.SrollableLinearLayout;

// SHELL
public class MaterialSlidingTabLayout extends android.widget.HorizontalScrollView {
    public MaterialSlidingTabLayout(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
    public interface TabColorizer {}
}
