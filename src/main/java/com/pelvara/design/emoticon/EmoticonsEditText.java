package com.pelvara.design.emoticon;

// SHELL
public class EmoticonsEditText extends android.widget.EditText {
    public EmoticonsEditText(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
