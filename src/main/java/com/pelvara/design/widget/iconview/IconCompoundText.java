package com.pelvara.design.widget.iconview;

// SHELL
public class IconCompoundText extends android.widget.LinearLayout {
    public IconCompoundText(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
