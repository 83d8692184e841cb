package com.pelvara.design.view;

// SHELL
public class GiftRainView extends android.view.View {
    public GiftRainView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
