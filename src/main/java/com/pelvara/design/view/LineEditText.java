package com.pelvara.design.view;

// SHELL
public class LineEditText extends android.widget.EditText {
    public LineEditText(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
