package com.pelvara.design.emoticon;

// SHELL
public class EmoticonsTextView extends android.widget.TextView {
    public EmoticonsTextView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
