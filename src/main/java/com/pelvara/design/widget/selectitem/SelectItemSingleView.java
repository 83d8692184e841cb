package com.pelvara.design.widget.selectitem;

// SHELL
public class SelectItemSingleView extends android.widget.RelativeLayout {
    public SelectItemSingleView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
