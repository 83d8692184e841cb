package com.pelvara.design.widget.wheel;

// SHELL
public class WheelVerticalView extends AbstractWheel {
    public WheelVerticalView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
