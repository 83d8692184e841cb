package com.pelvara.design.widget.wheel;

// SHELL
public abstract class AbstractWheel extends android.view.View {
    public AbstractWheel(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
