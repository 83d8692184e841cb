package com.pelvara.design.view.pagerview;

// SHELL
public class CirclePagerIndicator extends android.view.View {
    public CirclePagerIndicator(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
