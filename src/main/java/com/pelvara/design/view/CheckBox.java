package com.pelvara.design.view;

// SHELL
public class CheckBox extends android.widget.ImageView {
    public CheckBox(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
    public interface OnCheckChangeListener {}
}
