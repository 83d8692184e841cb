package com.pelvara.design.widget.text;

// SHELL
public class ClearEditText extends android.widget.EditText {
    public ClearEditText(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
