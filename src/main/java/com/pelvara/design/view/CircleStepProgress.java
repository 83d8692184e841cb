package com.pelvara.design.view;

// SHELL
public class CircleStepProgress extends android.view.View {
    public CircleStepProgress(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
