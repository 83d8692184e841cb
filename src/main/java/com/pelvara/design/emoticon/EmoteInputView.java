package com.pelvara.design.emoticon;

// SHELL
public class EmoteInputView extends android.widget.LinearLayout {
    public EmoteInputView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
