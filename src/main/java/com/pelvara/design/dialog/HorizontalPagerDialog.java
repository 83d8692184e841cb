package com.pelvara.design.dialog;

// SHELL
public class HorizontalPagerDialog extends android.app.Dialog {
    public HorizontalPagerDialog(android.content.Context c) { super(c); }
}
